/*
 * Builds a dialog whose title, message and confirm-button text are collected by chained Builder
 * setters and written into the customdialog layout by create(). A tap on the confirm button calls
 * the stored listener with this dialog and BUTTON_POSITIVE, and nothing here dismisses the dialog.
 * The text is copied at create(). The listener field is read only at tap time, so a later
 * setPositiveButton on the same Builder changes what an existing dialog calls.
 */
package com.example.iosalertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.search.commission.R;

/**
 * A dialog with a title, a message and one confirm button, laid out by customdialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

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

		public CustomDialog create() {
			// The dialog is final so the click listener below can capture it and pass it on to the
			// caller's listener.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.setContentView(R.layout.customdialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			Button confirm = dialog.findViewById(R.id.confirm_btn);
			confirm.setText(positiveButtonText);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			return dialog;
		}
	}
}
