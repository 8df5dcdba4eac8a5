/*
 * Shows a confirmation dialog for ending the connection to the TV model held in mApp.mTvModel.
 * Confirm asks the shared service to close the device connection, then closes the dialog and the
 * activity. Cancel, or cancelling the dialog, only closes them. If the service is null or
 * closeDevConnect throws, confirm leaves the dialog open.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;

public class CloseConnectActivity extends Activity {
	private View mLayout;
	private TextView mCloseInfo;
	private Button mConfirm;
	private Button mCancel;
	private Dialog mDialog;
	private MyApplication mApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mApp = (MyApplication) getApplication();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Mydialog);
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater
				.inflate(R.layout.close_connect_activity, (ViewGroup) findViewById(R.id.close_connect_lay));
		mCloseInfo = (TextView) mLayout.findViewById(R.id.close_text);
		// The message is the "with" text, then the TV model, then the close message.
		mCloseInfo.setText(getResources().getText(R.string.with) + mApp.mTvModel
				+ getResources().getText(R.string.close_msg));
		mConfirm = (Button) mLayout.findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.multiService != null) {
					try {
						MyApplication.multiService.closeDevConnect();
						// The dialog is dismissed only after closeDevConnect returns.
						mDialog.dismiss();
						CloseConnectActivity.this.finish();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mCancel = (Button) mLayout.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				CloseConnectActivity.this.finish();
			}
		});
		builder.setView(mLayout);
		// mDialog is assigned before it is shown in initDialog, so it is set by the time either
		// button's listener can run.
		mDialog = builder.create();
		initDialog();
	}

	private void initDialog() {
		// Outside touches don't close the dialog; the back key cancels it, and the cancel listener
		// below then also finishes the activity.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
				CloseConnectActivity.this.finish();
			}

		});
	}
}
