/*
 * Savable speaker with name parts, contact and affiliation details and sessions, sortable by last
 * name.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

public class Speaker extends SavableModel implements Comparable<Speaker>{

	public String name;
	public String firstName;
	public String lastName;
	public String account_email;
	public String imageUrl;
	
	public String uid;
	public String theme;
	public List<Session> sessions;
	public String affiliation;
	public String nationality;
	public String link;

	/**
	 * String.compareTo makes the order case-sensitive, and a NullPointerException is thrown when a
	 * speaker has neither a last name nor a name.
	 */
	@Override
	public int compareTo(Speaker other) {
		// A speaker without a last name sorts by the whole name, on either side.
		return (lastName != null ? lastName : name).compareTo(other.lastName != null ? other.lastName : other.name);
	}

	@Override
	public String toString() {
		// Null parts print as "null".
		return firstName + " " + lastName + " " + nationality + " " + affiliation + " " + account_email;
	}
}
