/*
 * Hosts a rename dialog for one file, prefilled with the file's current name. The "rename" extra
 * must hold the full path, because its substring is taken before any check. On confirm, page 0
 * sends the rename to the remote side as a file command. Page 1 renames a local file and notifies
 * the phone file handler, and any other page just closes. Every exit path dismisses the dialog and
 * finishes the activity.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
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

public class RenameActivity extends Activity {
	
	private View mLayout;
	private Dialog mDialog;
	private EditText mEdit;
	private Button mConfirm, mCancel;
	private String mRenameStr, mType;
	private MyApplication mApp;
	private int mCurPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mApp = (MyApplication)this.getApplication();
		AlertDialog.Builder mPopBuilder = new AlertDialog.Builder(this,
				R.style.Mydialog);
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.rename_lay,
				(ViewGroup) findViewById(R.id.re_lay));	
		mEdit = (EditText)mLayout.findViewById(R.id.rename_text);
		mRenameStr = getIntent().getStringExtra("rename");
		mType = getIntent().getStringExtra("type");
		// Keeps the part after the last slash: "/sdcard/a.txt" gives "a.txt". With no slash,
		// lastIndexOf returns -1, so the whole string is kept.
		String text = mRenameStr.substring(mRenameStr.lastIndexOf("/")+1);
		int idx = mEdit.getSelectionStart();
		Editable ebt = mEdit.getText();
		ebt.insert(idx, text);
		// When the extra is absent this defaults to 0, which selects the remote branch.
		mCurPage = getIntent().getIntExtra("page", 0);
		mConfirm = (Button)mLayout.findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mEdit.getText().toString();
				if(null != str){
					if (mCurPage == 0) {
						// The old path and new name are joined by '&', as in
						// "/sdcard/a.txt&b.txt", and sent with command code 2.
						mRenameStr = mRenameStr + "&"+str;
						Log.d("RenameActivity", "rename str:"+mRenameStr);
						MessageControl message = new MessageControl();
						message.sendFileCmd(2, mRenameStr);
					}else if (mCurPage == 1) {
						File source = new File(mRenameStr);
						if (source.exists()) {
							// The directory prefix keeps its trailing slash, so renaming
							// "/sdcard/a.txt" to "b.txt" targets "/sdcard/b.txt".
							String path = mRenameStr.substring(0, mRenameStr.lastIndexOf("/") + 1);
							path +=str;
							// A name already taken is left alone: the rename would replace that file.
							if (!new File(path).exists())
								source.renameTo(new File(path));
							// Posted whether or not the file was renamed; if the source file does
							// not exist, nothing is posted.
							Message msg=new Message();
							msg.what = ManageFileActivity.OPT_PHONE_FILE;
							msg.arg1=2;	
							mApp.mPhoneFileHandler.sendMessage(msg);
						}
					}
					
					mDialog.dismiss();
					RenameActivity.this.finish();
				}
			}
		});
		mCancel = (Button)mLayout.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				RenameActivity.this.finish();
			}
		});
		mPopBuilder.setView(mLayout);
		mDialog = mPopBuilder.create();
		initDialog();
	}
	
	private void initDialog(){
		// Only the buttons or the back key can close the dialog. The back key goes through the
		// cancel listener below, so the activity finishes too.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
				RenameActivity.this.finish();
			}
		});
	}

}
