/*
 * create() builds the dialog with style R.style.Dialog, sets its layout, and fills in the title,
 * message and two buttons from what the Builder stored, hiding each part left null. Both buttons
 * go through setButton. This differs from MyAlertView.Builder in one way: here a button with text
 * but no listener dismisses the dialog.
 */
package com.dormezo.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

/**
 * 应用统一样式的提示框（R.layout.yb_custom_dialog_layout），由 Builder 生成：
 * 标题、内容、确定/取消两个按钮；没设置的部分不显示。
 */
public class YbCustomDialog extends Dialog {

	public YbCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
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

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public YbCustomDialog create() {
			final YbCustomDialog dialog = new YbCustomDialog(context, R.style.Dialog);
			// The content must be set before the findViewById calls below, which search only the
			// dialog's content views.
			dialog.setContentView(R.layout.yb_custom_dialog_layout);

			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_msg_title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_msg);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			// which is passed through to the listener, so one listener can serve both buttons by
			// telling BUTTON_POSITIVE from BUTTON_NEGATIVE.
			setButton(dialog, (Button) dialog.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/** 有文字才显示按钮；点击时交给监听器，没有监听器就关闭对话框 */
		private void setButton(final YbCustomDialog dialog, Button button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The dialog and which are captured here, so the listener always gets the dialog being
			// built and the code of its own button.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
