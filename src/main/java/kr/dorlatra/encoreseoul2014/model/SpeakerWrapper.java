package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

/**
 * POJO wrapper for a speaker list.
 *
 */
public class SpeakerWrapper {

	/**
	 * Stays null until assigned; readers must handle a missing list.
	 */
	public List<Speaker> members;
	
}
