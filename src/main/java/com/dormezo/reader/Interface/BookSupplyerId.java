/*
 * Integer ids for book suppliers, compared with a book's classify value to choose how it opens.
 */
package com.dormezo.reader.Interface;

/**
 * 书籍供应商id
 * 支持各供应商自己的分类作为id
 */
public class BookSupplyerId {
	public final static int YUESHUTXT = 1;  //网文
	public final static int YUESHUMAGZINE = 2;  //电子杂志
	public final static int YUESHUMEDIA = 3;  //多媒体
	public final static int WOREAD = 4;  //沃阅读
}
