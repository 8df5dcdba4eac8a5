/*
 * Shows an about dialog with the installed version name and version code over a portrait-locked
 * activity, and finishes the activity when the dialog is confirmed or cancelled. onCreate fills
 * the inflated layout and creates the dialog, initDialog shows it and wires cancellation, and the
 * confirm button closes both the dialog and the activity.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;

public class About_Dialog_Activity extends Activity {

	private Button mConfirm;
	private TextView verion;
	private Dialog mDialog;
	private View mLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Mydialog);

		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.alert_dialog_about_act,
				(ViewGroup) findViewById(R.id.about_dialog_layout));

		verion = (TextView) mLayout.findViewById(R.id.verion);
		// Fallback text, kept only when the package lookup throws; otherwise it becomes the name,
		// a space and the code, e.g. name "2.1" with code 7 gives "2.1 7".
		String verionText = "1.0.0";
		try {
		
			verionText = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			verionText += (" " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) ;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		verion.setText(getResources().getText(R.string.version_cur)+ ":\t\t" + verionText);
		builder.setView(mLayout);

		mDialog = builder.create();

		// Must run after create(), since it shows mDialog and attaches its cancel handling.
		initDialog();

		mConfirm = (Button) mLayout.findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				About_Dialog_Activity.this.finish();
			}
		});
	}

	/**
	 * 显示Dialog，取消时关闭界面
	 */
	private void initDialog() {

		// Outside taps are ignored, so only a cancel such as the back key, or the confirm button,
		// ends the screen.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
				About_Dialog_Activity.this.finish();
			}
		});
	}
}
