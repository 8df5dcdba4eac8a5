/*
 * Shows a dialog with a network message and offers to open the system Wi-Fi settings; the activity
 * exists only to host that dialog. It reuses the close-connection layout and sets its own title
 * and message text on it. Confirm launches the settings screen. Confirm, cancel and the back key
 * all dismiss the dialog and finish the activity.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;

public class SetNetActivity extends Activity {

	private View mLayout;
	private Dialog mDialog;
	private TextView mTitle, mFindDevInfo;
	private Button  mConfirm, mCancel;
	/**
	 * Request code passed with the Wi-Fi settings launch.
	 */
	public static final int WIFI_REQUEST_CODE = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AlertDialog.Builder mPopBuilder = new AlertDialog.Builder(this,
				R.style.Mydialog);
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.close_connect_activity,
				(ViewGroup) findViewById(R.id.close_connect_lay));	
		mTitle = (TextView)mLayout.findViewById(R.id.title);
	    mFindDevInfo = (TextView)mLayout.findViewById(R.id.close_text);
	    mTitle.setText(R.string.dev_title);
	    mFindDevInfo.setText(R.string.network_msg);
	    mConfirm = (Button)mLayout.findViewById(R.id.btn_confirm);
	    mConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mWifiIntent = new Intent();  
				mWifiIntent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);  
				startActivityForResult(mWifiIntent,WIFI_REQUEST_CODE);  
				mDialog.dismiss();
				SetNetActivity.this.finish();		
			} 
		});
	    mCancel = (Button)mLayout.findViewById(R.id.btn_cancel);
	    mCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				SetNetActivity.this.finish();
			}
		});
	    mPopBuilder.setView(mLayout);
		mDialog = mPopBuilder.create();
		initDialog();
	}
	
	private void initDialog(){
		// Outside touches are ignored. The back key cancels the dialog, and the listener below
		// turns that into finishing the activity.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
				SetNetActivity.this.finish();
			}
		});
	}
	
}
