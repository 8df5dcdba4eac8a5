/*
 * Shows the TV side's file listing as a selectable grid inside ManageFileActivity and keeps the
 * current remote path in mUpdatePath. Once the view exists, initCtrl publishes mHandler to the
 * application so file replies can reach it. The first onResume calls initData, which sends the
 * first request; later reloads, folder clicks and back navigation send requests through the same
 * mControl. Each SCAN_TV_FILE reply is parsed into mResfile, rebinds the adapter and reports the
 * path to the activity. Selection lives in the adapter's isSelected map, and the activity's
 * mSelectNum counts selected items. initSelectlist copies the selected entries into the static
 * mOptFileList.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshView;
import com.selnolix.tvbutlerforphone.protocol.ResponseFileList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvFileFragment extends Fragment {

	private static final String TAG = TvFileFragment.class.getSimpleName();
	/**
	 * Set in initCtrl; every handler and listener here dereferences it, so none may run before
	 * onActivityCreated.
	 */
	private ManageFileActivity mActivity = null;
	private LayoutInflater mInflater = null;
	private PullToRefreshView mPullToRefreshView = null;
	private GridView mGridView = null;
	public MessageControl mControl = null;
	public CustomProgressBar mLoadingBar = null;
	/**
	 * Reused across replies, so adapter positions index straight into its fileList.
	 */
	public ResponseFileList mResfile = new ResponseFileList();
	/**
	 * Null until a folder is opened or a reply resets it, and the first request sends it as it is.
	 */
	public String mUpdatePath = null;										// 需要更新的路径
	/**
	 * Static, so it is shared by all instances and outlives the fragment; initSelectlist rebuilds
	 * it from scratch.
	 */
	public static List<HashMap<String, Object>> mOptFileList = new ArrayList<>();	// 用于复制,粘贴以及删除操作的隐藏路径
	public MyAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume()");

		/*
		 * 进入到TvFragment界面,将isListModel置为false
		 * 
		 * 作用:用在ManageFileActivity中,进行转屏时,如果进入到TvFile界面
		 * 则需要转屏为grid视图,如果是Custom界面则转屏为list视图
		 */
		mActivity.mApp.mIsListModel = false;
		// The first resume has no adapter and requests data; later resumes only redraw, because
		// the listing and selection are kept in the fragment.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		else {
			initData();
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	View tvfileView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field because initCtrl looks up the refresh view and loading bar inside it.
		tvfileView = inflater.inflate(R.layout.tv_file_fragment,
				container, false);

		return  tvfileView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here because getActivity() and tvfileView both exist by now, and before onResume,
		// which needs mActivity.
		initCtrl();
	}

	/**
	 * 
	 * 初始化各控件
	 */
	public void initCtrl() {

		// The cast requires the host to be ManageFileActivity, otherwise ClassCastException is
		// thrown.
		mActivity = (ManageFileActivity) getActivity();

		// 将当前的Handler赋值给MyApplication中的TvFileHandler
		mActivity.mApp.mTvFileHandler = mHandler;

		mInflater = LayoutInflater.from(mActivity);

		mPullToRefreshView = (PullToRefreshView)tvfileView.findViewById(
				R.id.main_pull_refresh_view);
		
		mPullToRefreshView
				.setOnHeaderRefreshListener(mOnHeaderRefreshListener);

		mGridView = (GridView) mPullToRefreshView
				.findViewById(R.id.tv_file_grid_show);

		mGridView.setOnItemLongClickListener(mOnItemLongClickListener);
		mGridView.setOnItemClickListener(mOnItemClickListener);

		mLoadingBar = (CustomProgressBar)tvfileView.findViewById(R.id.loadingBar);
	}

	public void initData() {
		// REFRESH_DATA and BACK_PARENT_DIR reuse the instance created here, so they depend on
		// initData having run first.
		mControl = new MessageControl();
		mControl.sendRequestFile(mUpdatePath);
	}
	
	/**
	 * Handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				// Reloads the current path, shows the spinner and switches the activity's bars
				// back to browsing mode.
				case MyApplication.REFRESH_DATA: {
					mControl.sendRequestFile(mUpdatePath);
					mLoadingBar.setVisibility(View.VISIBLE);
					mActivity.mPasteLay.setVisibility(View.GONE);
					mActivity.mOperateLay.setVisibility(View.GONE);
					mActivity.mCurrentPath.setVisibility(View.VISIBLE);
				}
				break;
				// TV端返回文件信息
				case ManageFileActivity.SCAN_TV_FILE: {
					mLoadingBar.setVisibility(View.GONE);
					// The raw reply bytes arrive under key "file" and are handed to
					// mResfile.format.
					byte[] buf = msg.getData().getByteArray("file");
					if (mResfile != null) {
						// 刷新时不清空storage
						if (mResfile.isAll == 0)
							mResfile.fileList.clear();
	
						mResfile.format(buf);
						if (mResfile != null) {
							// The first reply creates the adapter; later ones rebuild isSelected
							// through init(), because positions may now point at different files.
							if (mAdapter == null) {
								mAdapter = new MyAdapter();
								mGridView.setAdapter(mAdapter);
							}
							else {
								mGridView.setAdapter(mAdapter);
								mAdapter.init();
								mAdapter.notifyDataSetChanged();
							}
						}
						
						Message msg1 = new Message(); 
						msg1.what = ManageFileActivity.SCAN_FILE;
						
						// When dirType is 0, the tracked path becomes "/mnt", whatever was
						// requested.
						if (mResfile.dirType == 0) {
							mUpdatePath = "/mnt";
						}
	
						// arg1 stays 0 from the new Message unless the "/mnt" listing is empty,
						// e.g. a reply with no entries at "/mnt" gives arg1 = 1.
						if (mResfile.fileList.isEmpty() &&
								"/mnt".equals(mUpdatePath)) {
							msg1.arg1 = 1;
						}
						
						msg1.obj = mUpdatePath;
						msg1.arg2 = 0;
						if (mActivity.mHandler != null) {
							mActivity.mHandler.sendMessage(msg1);
						}
					}
				}
				break;

				// 根据path返回上一级目录并更新界面
				case ManageFileActivity.BACK_PARENT_DIR: {
					
					String path = (String) msg.obj;
					Log.e(TAG, path);
					// An empty path or a dirType 0 listing closes the activity; break leaves the
					// switch without requesting anything.
					if (path.equals("") || mResfile.dirType == 0) {
						mActivity.finish();
						break;
					}

					// The path must contain "/". "/mnt/usb/sda1/music" becomes "/mnt/usb/sda1",
					// and "/mnt/usb/sda1" becomes "/mnt/usb", which is mapped straight to "/mnt".
					path = path.substring(0, path.lastIndexOf("/"));
					if (path.equals("/mnt/usb")) {
						path = "/mnt";
					}
					
					mUpdatePath = path;
					mControl.sendRequestFile(path);
					mLoadingBar.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
		
	/**
	 * 
	 * PullToRefreshView刷新事件监听器
	 */
	private PullToRefreshView.OnHeaderRefreshListener mOnHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
	
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Ends the pull animation after 1000 ms and then requests the current path with a
			// fresh MessageControl; the reply comes back as SCAN_TV_FILE.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
	
					mPullToRefreshView.onHeaderRefreshComplete();
					mControl = new MessageControl();
					mControl.sendRequestFile(mUpdatePath);
				}
	
			}, 1000);
		}
	};

	/**
	 * 
	 * GridView OnItemClickListener Event
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
			// The position indexes mResfile.fileList directly, matching the adapter's getCount and
			// getItem.
			String path = mResfile.fileList.get(position).getPath();
			
			Log.v(TAG, path);
			
			// In normal mode a folder is opened, and a file starts selection mode with itself
			// selected.
			if (!mActivity.isItemLong) {

				if (mResfile.fileList.get(position).getType().equals("folder")) {
					mUpdatePath = path;
					// 单击文件夹时, 发送RES_PATH请求, 更新UI界面
					mControl.sendRequestFile(path);
					mLoadingBar.setVisibility(View.VISIBLE);
				}
				else if (mResfile.fileList.get(position).getType().equals("file") && 
						mActivity.mPasteLay.getVisibility() != View.VISIBLE) {

					// 通知ManageFileActivity系统模式
					Message msg = new Message();
					msg.what = ManageFileActivity.FILE_OPERATE;
					msg.obj = mUpdatePath;
					if (mActivity.mHandler != null) {
						mActivity.mHandler.sendMessage(msg);
					}

					// Marks the clicked file as the first selection and updates its checkbox at
					// once through the view holder.
					mAdapter.isSelected.put(position, true);
					mActivity.mSelectNum ++;
					
					MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
					holder.checkbox.setChecked(mAdapter.isSelected.get(position));

					mAdapter.notifyDataSetChanged();
					mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
				}
			}
			else {
				// In selection mode each click toggles the entry and keeps mSelectNum in step.
				if (mAdapter.isSelected.get(position)) {
					mAdapter.isSelected.put(position, false);
					mActivity.mSelectNum --;
				} else {
					mAdapter.isSelected.put(position, true);
					mActivity.mSelectNum ++;
				}
				
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.checkbox.setChecked(mAdapter.isSelected.get(position));
				mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
			}
		}
	};

	/**
	 * 
	 * GridView OnItemLongClickListener Event
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
	
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
	
			// Starts the operation mode unless a copy or cut is pending; returning true consumes
			// the long press, so onItemClick does not also fire.
			if (!mActivity.isCopyOrCut) {
				Message msg = new Message();
				msg.what = ManageFileActivity.FILE_OPERATE;
				msg.obj = mUpdatePath;
				if (mActivity.mHandler != null) {
					mActivity.mHandler.sendMessage(msg);
				}
				mAdapter.notifyDataSetChanged();
			}
	
			return true;
		}
	};
	
	/**
	 * 如果选中多个文件或者文件夹, 执行某些操作
	 * 
	 * 例如, 删除, 复制等操作
	 */
	public void initSelectlist() {
		// Cleared first so only the current selection remains; entries are added in list order.
		mOptFileList.clear();

		for (int i = 0; i < mResfile.fileList.size(); i++) {
			// Needs an isSelected entry for every index below the list size.
			if (mAdapter.isSelected.get(i)) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("path", mResfile.fileList.get(i).getPath());
				map.put("type", mResfile.fileList.get(i).getType());	
				
				mOptFileList.add(map);
			}
		}
	}
	
	public class MyAdapter extends BaseAdapter {
	
		/**
		 * Position to checked state; init() resets it when the listing changes, and getView fills
		 * any gaps with false.
		 */
		public Map<Integer, Boolean> isSelected;

		public MyAdapter() {
	
			init();
		}
	
		public void init() {
	
			// 初始化数据
			isSelected = new HashMap<Integer, Boolean>();
			// One false entry per current list item, e.g. 5 items give keys 0 to 4.
			for (int i = 0; i < mResfile.fileList.size(); i++) {
				isSelected.put(i, false);
			}
		}
	
		@Override
		public int getCount() {
			return mResfile.fileList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return mResfile.fileList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder localViewHolder;
	
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				localViewHolder = new ViewHolder();
	
				convertView = TvFileFragment.this.mInflater.inflate(R.layout.file_grid_item, null);
	
				localViewHolder.imageView = (ImageView) convertView.findViewById(R.id.folder_icon);
				localViewHolder.titleView = (TextView) convertView.findViewById(R.id.file_name);
				localViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.multi_checkbox);
				
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
	
			// Set on every bind so the captured position matches the row now shown; a missing
			// entry becomes true without touching mSelectNum or notifying the activity.
			localViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Log.v(TAG, "onClick position = " + position);

					if (isSelected.get(position) == null) {
						isSelected.put(position, true);
					} else {
						if (isSelected.get(position)) {
							isSelected.put(position, false);
							mActivity.mSelectNum --;
						} else {
							isSelected.put(position, true);
							mActivity.mSelectNum ++;
						}
	
						mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
					}
				}
			});
	
			// Checkboxes show only in selection mode; INVISIBLE keeps their space so the layout
			// does not shift.
			if (mActivity.isItemLong) {
				localViewHolder.checkbox.setVisibility(View.VISIBLE);
				if (isSelected.get(position) == null) {
					isSelected.put(position, false);
				} 
				localViewHolder.checkbox.setChecked(isSelected.get(position));
			} else {
				localViewHolder.checkbox.setVisibility(View.INVISIBLE);
			}
	
			String name;
			// mResfile.fileList.size()等于0的情况用在Tv_File刷新时，防止刷新后数据为空后报错
			if (mResfile.fileList.size() != 0 && mResfile.fileList.get(position) != null) {
				String type = mResfile.fileList.get(position).getType();
	
				if ("folder".equals(type)) {
					localViewHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.folder));
				} else if ("file".equals(type)) {
					localViewHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.file_icon));
				}
	
				name = mResfile.fileList.get(position).getName();
				localViewHolder.titleView.setText(name);
			}
	
			return convertView;
		}
	
		class ViewHolder {
	
			CheckBox checkbox;
			ImageView imageView;
			TextView titleView;
		}
	}
}
