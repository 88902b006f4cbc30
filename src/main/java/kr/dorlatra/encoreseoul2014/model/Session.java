/*
 * Session record holding its timing, people lists, live sessions, lectures, and the user's note,
 * evaluation and saved flag; it declares its own saved field rather than extending SavableModel.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Data model for Session.
 *
 */
public class Session {

	public String uid;
	public String role;
	public String title;
	public String week;
	public String category;
	public String date;
	public String room;
	public String theme;
	
	public String start;
	public String end;
	public String time;
	
	public List<Speaker> mc;
	public List<Speaker> panels;
	public List<Speaker> moderators;
	
	public List<LiveSession> liveSessions;
	
	public List<Lecture> lectures;

	public String note;
	public int evaluation;
	public boolean saved;
	
	/**
	 * Writes the day name, a two-digit day and the full month name; the US locale keeps these
	 * names in English on any device.
	 */
	public static final SimpleDateFormat SESSION_DF = new SimpleDateFormat("EEE dd MMMM", Locale.US);

	@Override
	public String toString() {
		return "Session{" +
				"uid='" + uid + '\'' +
				", date='" + date + '\'' +
				", start='" + start + '\'' +
				", note='" + note + '\'' +
				", evaluation=" + evaluation +
				", saved=" + saved +
				'}';
	}
}
