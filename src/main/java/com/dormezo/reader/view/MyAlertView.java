/*
 * Builds a styled dialog from layout page_dialog. The Builder only stores the texts, the content
 * view and the listeners; create() inflates the layout, fills in or hides each part, and wraps the
 * result in a MyAlertView with style R.style.Dialog. Each call to create() makes a new dialog and
 * a new layout from the stored values, so one Builder can be used again. Button clicks reach the
 * caller's DialogInterface listener, with the dialog itself passed as the interface argument.
 */
package com.dormezo.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

/**
 * A dialog in the app's own look (layout page_dialog): a title, an optional message or content
 * view, and up to two buttons. The button listeners get the dialog and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, as with an AlertDialog; they dismiss the
 * dialog themselves.
 */
public class MyAlertView extends Dialog {

	public MyAlertView(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** Shown instead of the message when no message is set. */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyAlertView create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is made before the buttons are wired, so the click handlers can capture
			// it as a final local and pass it to the listeners.
			final MyAlertView dialog = new MyAlertView(context, R.style.Dialog);
			// The layout is inflated with no parent, so it gets a parent only when it becomes the
			// dialog's content below.
			View layout = inflater.inflate(R.layout.page_dialog, null);

			((TextView) layout.findViewById(R.id.title)).setText(title);

			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			// A null text hides the button. A button with text but no listener is shown, and a tap
			// on it does nothing.
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				positive.setVisibility(View.GONE);
			}

			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					negative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				negative.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.message);
			// A set message wins: the content view is used only when the message is null. It then
			// replaces every child of content_dialog, at full width and wrapped height. With
			// neither set, the message area is simply hidden.
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
				if (contentView != null) {
					ViewGroup content = (ViewGroup) layout.findViewById(R.id.content_dialog);
					content.removeAllViews();
					content.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
			// This is called last, so the dialog shows the layout with every part already filled
			// in or hidden.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
