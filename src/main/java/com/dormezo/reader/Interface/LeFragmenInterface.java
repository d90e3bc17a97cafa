/*
 * Lets a fragment ask its host to show another FragmentId screen.
 */
package com.dormezo.reader.Interface;

public interface LeFragmenInterface {
	void changeFragment(int fragmentId);
}
