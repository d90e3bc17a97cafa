/*
 * A single method that switches fragment, chosen by an integer type.
 */
package com.dormezo.reader.Interface;

public interface YbFragmenInterface {
	
	public void changeFragment(int type);

}
