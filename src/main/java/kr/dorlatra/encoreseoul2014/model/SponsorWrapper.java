package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

/**
 * POJO wrapper for Sponsor JSON.
 *
 */
public class SponsorWrapper {
	
	/**
	 * The single list of sponsors; null until assigned.
	 */
	public List<Sponsor> sponsor;
	
}
