/*
 * Runs a folder picker over one of two sources. With page 0 it lists the subfolders of a phone
 * path straight away. With page 1 it sets the shared list flag and handler in MyApplication, sends
 * a file request for the path, and rebuilds the list when SCAN_TV_FILE replies arrive. mNames
 * feeds the adapter while mFolders holds the matching paths opened on a tap. The shared flag and
 * handler are cleared in end(), which is reached by confirm, cancel and a back press at the root.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.protocol.ResponseFileList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the destination folder on the other side for a copy ("model" 0) or a move (1). The source
 * "page" 0 is the TV, so the phone's folders are listed; page 1 is the phone, so the TV's folders
 * are asked for. Confirm posts FILE_UPLOAD_OR_DOWNLOAD with arg1 0 to mFileHandler with the
 * destination in "path", cancel posts arg1 1.
 */
public class DataToActivity extends Activity {

	private MyApplication mApp;
	private int mPage, mModel;
	private String mPath;
	private TextView mPathMsg;
	private ListView mListView;
	private CustomProgressBar mLoadingBar;
	private ResponseFileList mResfile = new ResponseFileList();
	/**
	 * Parallel to mNames: the folder at index i is the path for the name shown at row i.
	 */
	private List<String> mFolders = new ArrayList<String>();
	private List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ManageFileActivity.SCAN_TV_FILE) {
				// isAll 0 means the previous part was the last, so a new list starts; it is also 0
				// before any reply, so the first reply clears too.
				if (mResfile.isAll == 0) {
					mResfile.fileList.clear();
				}
				mResfile.format(msg.getData().getByteArray("file"));
				// Rebuilt from all parts received so far, keeping folders only.
				mFolders.clear();
				mNames.clear();
				for (ResponseFileList.FileItem item : mResfile.fileList) {
					if ("folder".equals(item.getType())) {
						mFolders.add(item.getPath());
						mNames.add(item.getName());
					}
				}
				showList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_to_activity);
		mApp = (MyApplication) getApplication();
		mPage = getIntent().getIntExtra("page", 0);
		mModel = getIntent().getIntExtra("model", 0);
		mPathMsg = (TextView) findViewById(R.id.tv_path_msg);
		mLoadingBar = (CustomProgressBar) findViewById(R.id.data_loadingBar);
		mListView = (ListView) findViewById(R.id.list_data);
		mAdapter = new ArrayAdapter<String>(this, R.layout.file_list_item, R.id.file_name, mNames);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mFolders.get(position));
			}
		});
		((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the TV side the storage root list itself cannot be chosen as a destination;
				// on the phone side any folder can, including the storage directory.
				if (mPage == 0 || !atRoot())
					end(0);
			}
		});
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				end(1);
			}
		});
		if (mPage == 1) {
			// Set before the first request is sent; end() resets both.
			mApp.mIsListModel = true;
			mApp.mDataHandler = mHandler;
		}
		// The TV side starts at the storage roots by sending an empty path; the phone side starts
		// at external storage.
		open(mPage == 1 ? "" : Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * Lists the folders in path; on the TV an empty path asks for the storage roots.
	 */
	private void open(String path) {
		mPath = path;
		mPathMsg.setText(path);
		if (mPage == 1) {
			mLoadingBar.setVisibility(View.VISIBLE);
			new MessageControl().sendRequestFile(path);
			return;
		}
		mFolders.clear();
		mNames.clear();
		// listFiles returns null for a path that is not a readable folder; the list then shows
		// empty.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !file.isHidden()) {
					mFolders.add(file.getAbsolutePath());
					mNames.add(file.getName());
				}
			}
		}
		showList();
	}

	/**
	 * The phone's storage directory, or the TV's list of storage roots (dirType 0).
	 */
	private boolean atRoot() {
		if (mPage == 1)
			return mResfile.dirType == 0;
		return mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	private void showList() {
		mLoadingBar.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void end(int cancel) {
		Message msg = new Message();
		msg.what = ManageFileActivity.FILE_UPLOAD_OR_DOWNLOAD;
		msg.arg1 = cancel;
		// arg2 carries the copy or move model back to the receiver.
		msg.arg2 = mModel;
		Bundle bundle = new Bundle();
		bundle.putString("path", mPath);
		msg.setData(bundle);
		if (mApp.mFileHandler != null)
			mApp.mFileHandler.sendMessage(msg);
		if (mPage == 1) {
			mApp.mIsListModel = false;
			mApp.mDataHandler = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (atRoot()) {
				end(1);
			} else {
				// Goes to the parent by cutting at the last slash, e.g. /mnt/sdcard/Movies becomes
				// /mnt/sdcard.
				open(mPath.substring(0, mPath.lastIndexOf("/")));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
