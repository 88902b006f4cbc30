/*
 * Base class that gives subclasses a public saved flag, false by default.
 */
package kr.dorlatra.encoreseoul2014.model;

public abstract class SavableModel {

	public boolean saved;
	
	public SavableModel(){
		
	}
	
}
