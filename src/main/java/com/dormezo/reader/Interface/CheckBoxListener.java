/*
 * Callback that returns the checked index for a given type.
 */
package com.dormezo.reader.Interface;

/**
 * 获得选中的int
 */
public interface CheckBoxListener {
	int checkedIndex(int type);
}
