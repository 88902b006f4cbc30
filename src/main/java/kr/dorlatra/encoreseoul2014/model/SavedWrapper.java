/*
 * Collects saved entity IDs in four sets, one per kind of entity.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * POJO wrapper for saved Entity ID's.
 *
 */
public class SavedWrapper {

	/**
	 * A TreeSet keeps IDs sorted and unique, so adding an ID twice has no effect and toString
	 * prints them in string order.
	 */
	public Set<String> sessions = new TreeSet<String>(); // pid
	public Set<String> lectures = new TreeSet<String>(); // pid
	public Set<String> speakers = new TreeSet<String>(); // uid
	public Set<String> sponsorships = new TreeSet<String>(); // pid

	@Override
	public String toString() {
		return "SavedWrapper{" +
				"sessions=" + sessions +
				", lectures=" + lectures +
				", speakers=" + speakers +
				", sponsorships=" + sponsorships +
				'}';
	}
}
