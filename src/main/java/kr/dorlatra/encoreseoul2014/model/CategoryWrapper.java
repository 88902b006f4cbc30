/*
 * Holds a list of categories as one top-level object.
 */
package kr.dorlatra.encoreseoul2014.model;

import java.util.List;

public class CategoryWrapper {

	public List<Category> categories;
	
	public CategoryWrapper(){
		
	}
	
}
