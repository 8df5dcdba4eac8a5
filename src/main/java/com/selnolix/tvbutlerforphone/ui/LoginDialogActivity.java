/*
 * Shows a modal prompt asking the user to log in, hosted by an activity that draws nothing of its
 * own and is locked to portrait. The dialog is built from an inflated layout; an intent extra
 * "loginType" of 2 swaps the title and first line and hides the second. Confirm opens
 * LoginActivity. Confirm, cancel and a back-button cancel each dismiss the dialog and finish the
 * activity, so the host never stays open without its dialog.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;

public class LoginDialogActivity extends Activity {

	public int mCurPage;
	private Dialog mDialog;
	private Button mCancel;
	private Button mConfirm;
	private MyApplication mApp = null;
	private View mLayout;
	private TextView title;
	private TextView dialogTextOne;
	private TextView dialogTextTwo;
	Intent mIntent = null;
	/**
	 * Defaults to 0 when the extra is missing; only 2 changes the text.
	 */
	private int loginType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mApp = (MyApplication) getApplication();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Mydialog);
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.popwindow_account_tips_state_two, (ViewGroup) findViewById(R.id.login_dialog_layout));
		title = (TextView) mLayout.findViewById(R.id.title);
		dialogTextOne = (TextView) mLayout.findViewById(R.id.dialogTextOne);
		dialogTextTwo = (TextView) mLayout.findViewById(R.id.dialogTextTwo);
		mIntent = getIntent();
		loginType = mIntent.getIntExtra("loginType", 0);
		if (loginType == 2) {
			title.setText(R.string.login_dialog);
			dialogTextOne.setText(R.string.collected_login);
			dialogTextTwo.setVisibility(View.GONE);
		}
		builder.setView(mLayout);
		mDialog = builder.create();
		// Shows the dialog before the buttons are wired; the listeners are still set within this
		// same onCreate, before any input is handled.
		initDialog();

		mConfirm = (Button) mLayout.findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LoginActivity is started before this activity finishes, so it replaces the
				// prompt on screen.
				Intent intent = new Intent(LoginDialogActivity.this, LoginActivity.class);
				LoginDialogActivity.this.startActivity(intent);
				mDialog.dismiss();
				LoginDialogActivity.this.finish();
			}
		});

		mCancel = (Button) mLayout.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				LoginDialogActivity.this.finish();
			}
		});

	}

	private void initDialog() {
		// Touching outside does nothing; the back key still cancels, and the listener below
		// handles that case.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Finishes the host as well, otherwise an empty activity would remain after the
				// back key.
				mDialog.dismiss();
				LoginDialogActivity.this.finish();
			}
		});
	}

}
