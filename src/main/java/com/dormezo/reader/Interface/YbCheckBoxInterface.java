/*
 * A single method that maps an analysis id to a checked index.
 */
package com.dormezo.reader.Interface;

public interface YbCheckBoxInterface {

	public int checkedIndex(int analysisId);

}
