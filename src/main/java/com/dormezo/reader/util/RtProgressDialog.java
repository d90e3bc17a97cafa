/*
 * Shows a LoadingProgressView and two text views in a dialog, with a message and a percentage read
 * back from the bar. setMax and setProgress both push a value into the bar. Each then rewrites the
 * percentage text from the bar's own getProgress and getMax, so the text matches what the bar
 * holds.
 */
package com.dormezo.reader.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrevel.textreader.R;

import java.text.DecimalFormat;

public class RtProgressDialog extends Dialog {

	private View mLayout = null;

	public RtProgressDialog(Context context) {
		super(context, R.style.progress_dialog2);

		// Only the dialog_view subtree of the inflated layout becomes the content view;
		// progressBar1 and both text views are looked up inside it.
		mLayout = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog_layout, null).findViewById(com.buykj.paylib.R.id.dialog_view);

		// Back cannot close it, so the caller must call dismiss.
		setCancelable(false);
		setContentView(mLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setMax(int nMax) {
		LoadingProgressView loadingView = (LoadingProgressView) mLayout
				.findViewById(R.id.progressBar1);

		// The minimum is fixed at 0, which getProgressString relies on since it divides by max
		// alone.
		loadingView.setRange(0, nMax);
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}

		TextView tvMessage = (TextView) mLayout
				.findViewById(R.id.tv_progress_content);
		tvMessage.setText(getProgressString(loadingView.getProgress(),
				loadingView.getMax()));
	}

	public void setProgress(int nProgress) {
		LoadingProgressView loadingView = (LoadingProgressView) mLayout
				.findViewById(R.id.progressBar1);
		
		loadingView.setLoadProgress(nProgress);

		TextView tvMessage = (TextView) mLayout
				.findViewById(R.id.tv_progress_content);
		tvMessage.setText(getProgressString(loadingView.getProgress(),
				loadingView.getMax()));
	}

	public void setMessage(String strMessage) {
		TextView tvMessage = (TextView) mLayout
				.findViewById(R.id.tv_progress_message);
		tvMessage.setText(strMessage);
	}

	public String getProgressString(int nProgress, int nMax) {
		String progressString = "0%";

		// A zero or negative max keeps "0%" and never divides by zero.
		if (nMax > 0) {
			double progress = nProgress * 1.0;
			double max = nMax * 1.0;
			double ratio = progress / max;
			// Progress 3 with max 8 gives 0.375, formatted as "37.5%"; progress above max is not
			// clamped and shows over 100%.
			DecimalFormat df1 = new DecimalFormat("#0.0%");

			progressString = df1.format(ratio);
		}

		return progressString;
	}
}
