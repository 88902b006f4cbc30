/*
 * Empty class with no members; the rating dialog itself is built in SessionDetailsAdapter.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

public class SessionEvaluationDialog {
}
