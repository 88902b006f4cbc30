/*
 * Empty class with no fields or methods, so it holds no data.
 */
package kr.dorlatra.encoreseoul2014.model;

public class Faculty {
	
}
