package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

/**
 * POJO wrapper for a program list.
 *
 */
public class ProgramWrapper {

	/**
	 * Stays null until assigned; readers must handle a missing list.
	 */
	public List<Program> programs;
	
}
