/*
 * Holds a reading position in plain public fields, so it can be written and read with Java
 * serialization.
 */
package com.renrevel.lereader;

import java.io.File;
import java.io.Serializable;

/**
 * 阅读进度: the chapter file the reader opens and the position in it. curProgress is the percent
 * (0-100) of the chapter as a decimal string, "" meaning the start; charIndex is the chapter
 * index; isChapterEnd marks that there is no next or previous chapter.
 */
public class LeReadProgress implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public File file;
	public String chapterName;
	/**
	 * Starts empty, which the class rule reads as the start of the chapter.
	 */
	public String curProgress = "";
	public int charIndex;
	public int paragraphIndex;
	public int elementIndex;
	public boolean isChapterEnd;

	public LeReadProgress() {
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(String curProgress) {
		this.curProgress = curProgress;
	}
}
