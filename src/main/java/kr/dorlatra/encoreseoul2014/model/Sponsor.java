/*
 * Savable sponsor entry with session, time, place, shop, memo and booth strings.
 */
package kr.dorlatra.encoreseoul2014.model;

public class Sponsor extends SavableModel {
	
	public String sn;
	
	public String the_Date;
	public String Session_Name;
	public String the_Time;
	public String Shop_name2;
	public String Place;
	public String Memo;
	public String puid; // PUID
	
	public String Booth;
	
}
