/*
 * Exposes the text reader as a plugin. A lazily created shared instance holds the host's callback,
 * and openbook starts the sliding reader activity, passing the progress, its file and the book
 * name as intent extras.
 */
package com.renrevel.textreader;

import android.app.Activity;
import android.content.Intent;

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.textreader.activity.SlidingsActivity;

/**
 * 供外部module调用的插件入口
 *
 *
 */
public class TxtReader implements LePluginBase{
	private static TxtReader txtReader = null;
	private LePluginCallback callback= null;
	/**
	 * Creates the instance on first call and returns that same one afterwards.
	 */
	public static TxtReader getInstance() {
		if (txtReader == null) {
			txtReader = new TxtReader();
		}
		return txtReader;
	}

	@Override
	public void openbook(Activity context, String filename,LeReadProgress readProgress) {
		Intent intent = new Intent(context, SlidingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//若已有SlidingsActivity则将其移到前台
		intent.putExtra("readProgress", readProgress);
		// The file is read from the progress object, so readProgress must not be null.
		intent.putExtra("file", readProgress.file);
		intent.putExtra("bookName", filename);
		
		context.startActivity(intent);
	}

	public LePluginCallback getCallback() {
		return callback;
	}

	public void setCallback(LePluginCallback callback) {
		this.callback = callback;
	}

}
