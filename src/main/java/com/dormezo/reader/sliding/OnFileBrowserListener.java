/*
 * Callbacks for directory clicks and file check toggles in the file browser.
 */
package com.dormezo.reader.sliding;

public interface OnFileBrowserListener {

	public void onDirItemClick(String path);

	public void onFileItemClick(String filename, String path,
			boolean boolcheck, int book_count);

}
