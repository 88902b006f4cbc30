/*
 * Savable program entry whose date, start and end are kept as strings; toString prints the saved
 * flag but not the category.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.text.SimpleDateFormat;

/**
 * Data model for Program.
 *
 */
public class Program extends SavableModel{

	public String uid;
	public String link;
	public String date;
	public String start;
	public String end;
	public String title;
	public String category;
	
	/**
	 * This one formatter is shared by every caller, and SimpleDateFormat is not thread-safe, so
	 * any use from several threads needs outside locking.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


	@Override
	public String toString() {
		return "Program{" +
				"uid='" + uid + '\'' +
				", link='" + link + '\'' +
				", date='" + date + '\'' +
				", start='" + start + '\'' +
				", end='" + end + '\'' +
				", title='" + title + '\'' +
				", saved=" + saved +
				'}';
	}
}
