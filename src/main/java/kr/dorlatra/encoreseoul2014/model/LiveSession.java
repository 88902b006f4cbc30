/*
 * Titled live session at a place, with three separate speaker lists.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

public class LiveSession {
	
	public String title;
	public String place;
	public List<Speaker> operators;
	public List<Speaker> tee;
	public List<Speaker> ivus;
}
