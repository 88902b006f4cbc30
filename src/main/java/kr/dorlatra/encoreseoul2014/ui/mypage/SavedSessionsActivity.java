/*
 * Declares an empty class with no fields, methods or superclass.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

public class SavedSessionsActivity {
}
