/*
 * Plain holder for one page's lines. addLine keeps lines and paragraphEnds the same length, which
 * AlignTextView relies on when it reads both by index.
 */
package com.renrevel.textreader.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 一屏的文字：按行保存，段落最后一行不做两端对齐。
 */
public class BookPage {
	/** 本页各行文字 */
	public List<String> lines = new ArrayList<String>();
	/** 与lines对应：该行是否为段落的最后一行 */
	public List<Boolean> paragraphEnds = new ArrayList<Boolean>();

	/**
	 * Both lists always grow together; index i of each describes the same line.
	 */
	public void addLine(String line, boolean paragraphEnd) {
		lines.add(line);
		paragraphEnds.add(paragraphEnd);
	}

}
