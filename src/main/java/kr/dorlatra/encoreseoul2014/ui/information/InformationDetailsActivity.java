/*
 * Declares an empty class with no fields, methods or supertype.
 */
package kr.dorlatra.encoreseoul2014.ui.information;

public class InformationDetailsActivity {
}
