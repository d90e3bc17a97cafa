/*
 * A single-method callback that a downloader calls once for each finished download.
 */
package com.dormezo.reader.data;

import com.renrevel.lereader.NewChapterListener;

/**
 * Told when a chapter download has ended; result 1 means the file is there. listener is the
 * reader's listener the download was started for (may be null).
 */
public interface DownLoadCallBack {
	void notifyDownLoadResult(int result, NewChapterListener listener);
}
