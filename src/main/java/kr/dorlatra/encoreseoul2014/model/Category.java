/*
 * Groups programs under a name and a room.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.ArrayList;
import java.util.List;

public class Category {

	public String name;
	public String room;
	public List<Program> contents;
	
	public Category(){
		
	}

	public Category(String name, String room, List<Program> contents) {
		this.name = name;
		this.room = room;
		this.contents = contents;
	}

	public Category(Category category) {
		this.name = category.name;
		this.room = category.room;
		// Copies the list itself but not the programs in it, so adding to or removing from the
		// copy leaves the source list alone; a null source list becomes an empty list.
		this.contents = category.contents != null ? new ArrayList<Program>(category.contents) : new ArrayList<Program>();
	}
	
}
