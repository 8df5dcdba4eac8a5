/*
 * Runs as a host for one themed dialog that asks for a folder name and makes it under the path
 * passed in the intent. The page extra picks the side. Page 0 sends file command 1 for the TV.
 * Page 1 calls mkdir and, only when it succeeds, posts OPT_PHONE_FILE with arg1 1 to the
 * application's phone-file handler. The create button, the cancel button and a back-key cancel
 * each dismiss the dialog or finish the activity.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;

import java.io.File;

/**
 * Creates a folder in the current path: on the TV (page 0) with file command 1, whose 20496 reply
 * reloads the list; on the phone (page 1) with mkdir, then the phone list reloads.
 */
public class CreateFolderActivity extends Activity {

	private View mLayout;
	private Dialog mDialog;
	private EditText mEdit;
	private Button mCreate, mCancel;
	private String mCurPath;
	private MyApplication mApp;
	private int mCurPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mApp = (MyApplication) this.getApplication();
		AlertDialog.Builder mPopBuilder = new AlertDialog.Builder(this, R.style.Mydialog);
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.create_folder, (ViewGroup) findViewById(R.id.create_lay));
		mEdit = (EditText) mLayout.findViewById(R.id.folder_text);
		mCurPath = String.valueOf(getIntent().getCharSequenceExtra("curpath"));
		mCurPage = getIntent().getIntExtra("page", 0);
		mCreate = (Button) mLayout.findViewById(R.id.btn_create);
		mCreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or all-space name does nothing and leaves the dialog open.
				String name = mEdit.getText().toString().trim();
				if (name.length() == 0)
					return;
				// For example, curpath /sdcard/Music and name Live give /sdcard/Music/Live.
				String path = mCurPath + "/" + name;
				if (mCurPage == 0) {
					new MessageControl().sendFileCmd(1, path);
				} else if (mCurPage == 1) {
					// mkdir makes only the last folder and returns false if it already exists or
					// cannot be made; then no message is sent, yet the dialog still closes.
					if (new File(path).mkdir()) {
						Message msg = new Message();
						msg.what = ManageFileActivity.OPT_PHONE_FILE;
						msg.arg1 = 1;
						mApp.mPhoneFileHandler.sendMessage(msg);
					}
				}
				mDialog.dismiss();
				CreateFolderActivity.this.finish();
			}
		});
		mCancel = (Button) mLayout.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				CreateFolderActivity.this.finish();
			}
		});
		mPopBuilder.setView(mLayout);
		mDialog = mPopBuilder.create();
		// Outside taps are ignored; the back key still cancels, and the cancel listener then
		// finishes the activity.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CreateFolderActivity.this.finish();
			}
		});
	}
}
