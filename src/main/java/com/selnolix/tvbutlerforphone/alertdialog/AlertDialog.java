/*
 * Builds a themed dialog whose whole content is one caller-supplied view: the Builder keeps the
 * context, theme and view, and create() makes the dialog with that theme and sets the view as its
 * content.
 */
package com.selnolix.tvbutlerforphone.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义对话框：内容全部由setView给出的布局提供
 */
public class AlertDialog extends Dialog {

	public AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int theme;
		private View contentView;

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context, theme);
			// No title or buttons are added, so the supplied layout must carry its own controls.
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
