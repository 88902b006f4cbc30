/*
 * Flat, savable view of a session with one speaker list; Lecture's constructor copies its saved
 * flag, time, date, pid and first speaker.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

/**
 * View model for a session.
 * 
 */
public class SessionView extends SavableModel {

	public String date;
	public String time;
	
	public String pid;
	public String title;
	public String category;
	public String week;
	public String room;
	
	public String note;
	public int evaluation;
	
	public List<Speaker> speakers;

	@Override
	public String toString() {
		return "SessionView{" +
				"date='" + date + '\'' +
				", time='" + time + '\'' +
				", pid='" + pid + '\'' +
				'}';
	}
}
