/*
 * Declares an empty public class that has no fields or methods.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

public class ProgramDetailsFragment {}
