/*
 * Declares callbacks for clicks on file and directory items in a browser.
 */
package com.dormezo.reader.Interface;

public interface YbOnFileBrowserListener {
	public abstract void onFileItemClick(String path,String fileName,boolean isSupportedFiletype,int filetype);
	public abstract void onDirItemClick(String path);
}
