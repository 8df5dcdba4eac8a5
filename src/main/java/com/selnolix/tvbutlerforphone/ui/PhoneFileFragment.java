/*
 * Shows one folder of the phone's external storage as a grid and lets the user browse, select,
 * copy, move and delete its entries. GetDataTask lists a folder in the background and, on the main
 * thread, refills the static mFileList, after which MyAdapter rebuilds its per-position selection
 * map. CopyTask runs pastes and then starts a fresh listing. The fragment and ManageFileActivity
 * exchange Handler messages: initView stores mHandler on the application object as
 * mPhoneFileHandler, and the fragment sends SCAN_FILE, FILE_OPERATE and DISPLAY_MULTI_SELECT_NUM
 * to the activity's handler. mCurrPath holds the folder on screen, and every reload lists it
 * again.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneFileFragment extends Fragment {
    private static final String TAG = PhoneFileFragment.class.getSimpleName();

    private View phonefileView;
    private ManageFileActivity mActivity;

    private PullToRefreshView mPullToRefreshView;
    private GridView mGridView;
    private LayoutInflater mInflater;
    public MyAdapter mAdapter;

    /**
     * Each entry is a map with "type" ("folder" or "file"), "name" and "path". An entry's index is
     * its grid position and its key in MyAdapter.isSelected. The list is static, so every instance
     * of the fragment shares it.
     */
    public static List<HashMap<String, Object>> mFileList = new ArrayList<HashMap<String, Object>>();
    /**
     * Filled by initSelectlist with the entries that are currently selected, in grid order.
     */
    public static List<HashMap<String, Object>> mOptFileList = new ArrayList<HashMap<String, Object>>();

    /**
     * Stays null until initData first runs, which sets it to the external storage root.
     */
    public String mCurrPath = null;

    public CustomProgressBar mLoadingBar;

    /**
     * Holds the current listing task. A running listing is cancelled before a new one is stored
     * here, and AsyncTask drops publishProgress calls from a cancelled task, so an older listing
     * cannot overwrite a newer one.
     */
    private AsyncTask<?, ?, ?> asyncTask;
    /**
     * Pastes are kept apart from listings, so cancelling a listing never stops a paste that is in
     * progress.
     */
    private AsyncTask<?, ?, ?> mCopyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        if (mAdapter != null) {
           mAdapter.notifyDataSetChanged();
        } else {
            initData(null);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
    }

    @Override
    public void onDestroy() {
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phonefileView = inflater.inflate(R.layout.phone_file_fragment, container, false);
        return phonefileView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData(null);
    }

    private void initView() {
        // The cast means this fragment only works inside ManageFileActivity. mInflater is used
        // later by MyAdapter.getView to build grid cells.
        mActivity = (ManageFileActivity) getActivity();
        mActivity.mApp.mPhoneFileHandler = mHandler;
        mInflater = LayoutInflater.from(mActivity);

        mPullToRefreshView = (PullToRefreshView) phonefileView.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(mOnHeaderRefreshListener);

        mGridView = (GridView) mPullToRefreshView.findViewById(R.id.phone_file_grid_show);
        mGridView.setOnItemLongClickListener(mOnItemLongClickListener);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mLoadingBar = (CustomProgressBar) phonefileView.findViewById(R.id.loadingBar);
    }

    private PullToRefreshView.OnHeaderRefreshListener mOnHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncTask.cancel(true);
                    }
                    asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
                }
            }, 1000);
        }
    };

    public void initData(String path) {
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTask.cancel(true);
        }
        Message msg = new Message();
        msg.what = ManageFileActivity.SCAN_FILE;
        // With a null path the folder already shown is kept, so a second call does not jump back
        // to the root. Only the very first call falls back to the external storage root.
        if (path == null) {
            if (mCurrPath == null) {
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                mCurrPath = sdPath;
            }
        } else {
            mCurrPath = path;
        }
        // The current path is sent to the activity as SCAN_FILE with arg2=1 after the listing has
        // started.
        asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
        msg.obj = mCurrPath;
        msg.arg2 = 1;
        // When the activity has no handler yet, the listing still runs and only the path message
        // is skipped.
        if (mActivity.mHandler != null) {
           mActivity.mHandler.sendMessage(msg);
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!mActivity.isItemLong) {
               if ("folder".equals(mFileList.get(position).get("type"))) {
                   String path = (String)mFileList.get(position).get("path");
                   Log.v(TAG, path);
                   mCurrPath = path;
                   if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                       asyncTask.cancel(true);
                   }
                   // The listing starts before SCAN_FILE is sent, matching the order used in
                   // initData.
                   asyncTask = new GetDataTask(mActivity).execute(path);
                   Message msg = new Message();
                   msg.what = ManageFileActivity.SCAN_FILE;
                   msg.obj = path;
                   msg.arg2 = 1;
                   if (mActivity.mHandler != null) {
                       mActivity.mHandler.sendMessage(msg);
                   }
               } else if ("file".equals(mFileList.get(position).get("type"))){
                   // While the paste bar is visible, a copy or cut is pending, so tapping a file
                   // does nothing.
                   if (mActivity.mPasteLay.getVisibility() != View.VISIBLE) {
                       Message msg = new Message();
                       msg.what = ManageFileActivity.FILE_OPERATE;
                       msg.obj = mCurrPath;
                       if (mActivity.mHandler != null) {
                           mActivity.mHandler.sendMessage(msg);
                       }

                       // The tapped file is counted as the first selection. notifyDataSetChanged
                       // redraws every cell, so getView sets checkbox visibility from the current
                       // isItemLong value.
                       mAdapter.isSelected.put(position, true);
                       mActivity.mSelectNum ++;

                       MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                       holder.checkbox.setChecked(mAdapter.isSelected.get(position));
                       mAdapter.notifyDataSetChanged();
                       mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
                   }
               }
            } else {
                // In multi-select mode a tap toggles the item and adjusts mSelectNum by one, then
                // DISPLAY_MULTI_SELECT_NUM is sent to the activity.
                if (mAdapter.isSelected.get(position)) {
                    mAdapter.isSelected.put(position, false);
                    mActivity.mSelectNum--;
                } else {
                    mAdapter.isSelected.put(position, true);
                    mActivity.mSelectNum++;
                }
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                holder.checkbox.setChecked(mAdapter.isSelected.get(position));
                mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
            }
        }
    };

    /**
     * Created on the main thread, so it handles messages on the main looper and may touch views
     * directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyApplication.REFRESH_DATA:
                    // leave the operation mode and reload the current folder
                    if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncTask.cancel(true);
                    }
                    // The loading bar shown here is hidden again by GetDataTask.onProgressUpdate
                    // once the listing arrives.
                    mLoadingBar.setVisibility(View.VISIBLE);
                    mActivity.mPasteLay.setVisibility(View.GONE);
                    mActivity.mOperateLay.setVisibility(View.GONE);
                    mActivity.mCurrentPath.setVisibility(View.VISIBLE);
                    asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
                    break;
                case ManageFileActivity.BACK_PARENT_DIR:
                    // go up one folder, or close the screen at the storage root
                    if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncTask.cancel(true);
                    }
                    // msg.obj is the folder being left. Empty text or the storage root ends the
                    // activity instead of going higher.
                    String path = (String)msg.obj;
                    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (path.equals("") || path.equals(sdPath)) {
                        mActivity.finish();
                    } else {
                        // The parent is everything before the last slash; for example "/sd/a/b"
                        // becomes "/sd/a".
                        path = path.substring(0, path.lastIndexOf("/"));
                        mCurrPath = path;
                        asyncTask = new GetDataTask(mActivity).execute(path);
                        Message msg1 = new Message();
                        msg1.what = ManageFileActivity.SCAN_FILE;
                        msg1.obj = path;
                        msg1.arg2 = 1;
                        if (mActivity.mHandler != null) {
                            mActivity.mHandler.sendMessage(msg1);
                        }
                    }
                    break;
                case ManageFileActivity.OPT_PHONE_FILE:
                   // arg1 selects the operation: 4 and 5 paste through CopyTask, 1 and 2 only
                   // reload, and 3 deletes.
                   if (msg.arg1 == 4 || msg.arg1 == 5) {
                       // paste: 4 moves, 5 copies
                       mLoadingBar.setVisibility(View.VISIBLE);
                       if (mCopyTask != null && mCopyTask.getStatus() == AsyncTask.Status.RUNNING) {
                            mCopyTask.cancel(true);
                       }
                        // The bundle's "path" must use CopyTask's format, with sources joined by
                        // "##" and the target folder after the last "&".
                        String str =  msg.getData().getString("path");
                        mCopyTask = new CopyTask().execute(str, String.valueOf(msg.arg1));
                   } else if (msg.arg1 == 1 || msg.arg1 == 2) {
                       // For modes 1 and 2 no files are touched here; the current folder is simply
                       // listed again.
                       if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                           asyncTask.cancel(true);
                       }
                       mLoadingBar.setVisibility(View.VISIBLE);
                       asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
                  } else if (msg.arg1 == 3) {
                       // "deletepath" holds absolute paths joined by "##". The deletion runs
                       // synchronously on the main thread, before the reload starts.
                       String[] paths = msg.getData().getString("deletepath").split("##");
                       for (String path1 : paths) {
                          File file = new File(path1);
                          deleteFiles(file);
                       }
                       Message msg2 = new Message();
                       msg2.what = ManageFileActivity.SCAN_FILE;
                       msg2.obj = mCurrPath;
                       msg2.arg2 = 1;
                       if (mActivity.mHandler != null) {
                           mActivity.mHandler.sendMessage(msg2);
                       }

                       if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                           asyncTask.cancel(true);
                       }
                       mLoadingBar.setVisibility(View.VISIBLE);
                       asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
                   }
                    break;
            }
        }
    };

    public void initSelectlist() {
        mOptFileList.clear();
        // Each index must have an entry in isSelected, because the Boolean is unboxed. init
        // supplies one for each entry after every listing.
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < mFileList.size(); i++) {
                if (mAdapter.isSelected.get(i)) {
                    mOptFileList.add(mFileList.get(i));
                }
            }
        }
    }
    public void deleteFiles(File deletefile) {
        // A null argument is ignored. The results of delete are not checked, so a failed deletion
        // is silent.
        if (deletefile != null) {
            Log.d(TAG, "deleteFiles"+deletefile.getName());
            if (deletefile.isFile()) {
                deletefile.delete();
            } else if (deletefile.isDirectory()) {
                // Children are deleted before their parent, because a directory can only be
                // removed once it is empty.
                // A folder that cannot be listed is left as it is.
                File[] files = deletefile.listFiles();
                for (File file: files == null ? new File[0] : files) {
                    deleteFiles(file);
                }
            }
            // For a plain file this repeats the delete above, which finds the file already gone.
            // For a directory it removes the folder once its children are gone.
            deletefile.delete();
        }
    }

    // 复制文件；复制成功时返回true
   public boolean copyFile(String oldPath, String newPath) {
        // newPath is the target folder, and the copy is written as newPath/name. FileOutputStream
        // truncates an existing file of that name, so the copy overwrites it.
        try {
            // bytesum is only printed as a running total; it has no effect on the result.
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A source that does not exist is skipped, and so is a copy onto the source itself, as
            // a paste into the file's own folder would be. Any I/O failure is printed and the copy
            // stops there.
            if (oldfile.exists() && !isWithin(new File(newPath, oldfile.getName()), oldfile)) {
                InputStream inStream = new FileInputStream(oldPath);
                 FileOutputStream fs = new FileOutputStream(newPath+"/"+oldfile.getName());

                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
                return true;
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    /** Whether file is folder itself or lies inside it. */
    private boolean isWithin(File file, File folder) {
        // A separator is appended to both paths so that siblings sharing a prefix do not match.
        // For example, "/sd/ab/" does not start with "/sd/a/", but "/sd/a/x/" does.
        try {
            return (file.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as inside the folder, so
            // callers skip the copy.
            return true;
        }
    }
   // 复制文件夹；全部复制成功时返回true
   public boolean copyFolder(String oldPath, String newPath) {
        // The target folder is created first so that copyFile can open a file inside it. On
        // recursive calls this is the copied folder that already exists.
        new File(newPath).mkdirs();
        File old = new File(oldPath);
        if (old.isFile()) {
            return copyFile(oldPath, newPath);
        } else if (old.isDirectory()){
            // A folder is copied under the same name inside the target, for example "/sd/a" into
            // "/sd/dst" becomes "/sd/dst/a", and its entries are copied into that folder
            // recursively. A folder is not copied into itself or into a folder of its own.
            File newf=new File(newPath+File.separator+old.getName());
            if (isWithin(newf, old)) {
                return false;
            }
            newf.mkdirs();
            String[] file = old.list();
            // A folder whose entries cannot be listed reports failure, but its empty copy created
            // just above remains.
            boolean copied = file != null;
            for (int i = 0; file != null && i < file.length; i ++) {
                // The recursive call is written before "&& copied" so that it always runs. One
                // failed entry therefore does not stop the remaining entries from being copied.
                copied = copyFolder(oldPath + File.separator + file[i], newf.getAbsolutePath()) && copied;
            }
            return copied;
        }
        // A path that is neither a file nor a folder, such as one that no longer exists, counts as
        // not copied.
        return false;
    }

    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Outside a pending copy or cut, a long press only asks the activity to enter
            // operation mode; unlike a tap, it selects nothing. Returning true consumes the press,
            // so onItemClick does not also fire.
            if(!mActivity.isCopyOrCut) {
                Message msg = new Message();
                msg.what = ManageFileActivity.FILE_OPERATE;
                msg.obj = mCurrPath;
                if (mActivity.mHandler != null) {
                    mActivity.mHandler.sendMessage(msg);
                }
                mAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    private class GetDataTask extends AsyncTask<String, Object, Void > {
        private Context mContext;
        // The listing is made here and shown through mFileList on the main thread only.
        private List<HashMap<String, Object>> mFiles = new ArrayList<HashMap<String, Object>>();

        public GetDataTask (Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            GetFile(path);
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

           mLoadingBar.setVisibility(View.GONE);
           // The contents are replaced inside the same static list object, so the adapter keeps
           // reading the list it already holds.
           mFileList.clear();
           mFileList.addAll(mFiles);
           // The first listing creates the adapter. Later listings reattach it and call init,
           // which clears every selection, so any reload drops the current multi-selection.
           if (mAdapter == null) {
                mAdapter = new MyAdapter();
                mGridView.setAdapter(mAdapter);
           } else {
               mGridView.setAdapter(mAdapter);
               mAdapter.init();
               mAdapter.notifyDataSetChanged();
           }
        }

        // folders first, then files
        public void GetFile(String path) {
           // If the folder cannot be listed, listFiles gives null and the exception is caught. The
           // task's list then stays empty and an empty grid is shown.
           try {
               // The task's own list is filled; onProgressUpdate hands it to the grid.
               if (!mFiles.isEmpty()) {
                   mFiles.clear();
               }
               File sdPath = new File(path);

               // The folder is listed in separate passes, folders first and then files. Within
               // each group, entries keep the order that listFiles returns.
               if (sdPath.listFiles().length > 0) {

                   for (File file : sdPath.listFiles()) {
                       boolean flag = false;
                       HashMap<String, Object> map = new HashMap<String, Object>();
                       if (file.isDirectory()) {
                           map.put("type", "folder");
                           // Each entry is compared by name against everything already collected,
                           // and a name that was seen before is not added again.
                           for (int i = 0; i < mFiles.size(); i++) {
                              String str = (String)mFiles.get(i).get("name");
                               if (str.equals(file.getName())) {
                                  flag = true;
                              }
                           }
                          if (flag != true) {
                              map.put("name", file.getName());
                              map.put("path", file.getAbsolutePath());
                              mFiles.add(map);
                           }
                       }
                   }

                   for (File file : sdPath.listFiles()) {
                       boolean flag2 = false;
                       HashMap<String, Object> map = new HashMap<String, Object>();
                       if (file.isFile()) {
                            map.put("type", "file");
                            for (int i = 0; i < mFiles.size(); i++) {
                               String str = (String)mFiles.get(i).get("name");
                               if (str.equals(file.getName())) {
                                  flag2 = true;
                               }
                            }
                            if (flag2 != true) {
                                map.put("name", file.getName());
                                map.put("path", file.getAbsolutePath());
                                mFiles.add(map);
                            }
                        }
                    }
                }
           } catch (Exception e) {
                e.printStackTrace();
           }

        }
    }
    /**
     * Grid positions are indices into the static mFileList, and selection state is tracked per
     * position rather than per file.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Maps a grid position to whether it is selected. It is replaced as a whole by init.
         */
        public Map<Integer, Boolean> isSelected;

        public MyAdapter() {
           init();
        }

        public void init()
        {
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < mFileList.size(); i++) {
               isSelected.put(i, false);
           }
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }

        @Override
        public Object getItem(int i) {
            return mFileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled cell carries its ViewHolder as its tag, so child views are looked up only
            // when a cell is first inflated.
            PhoneFileFragment.MyAdapter.ViewHolder v = null;
            if (convertView == null) {
                v = new PhoneFileFragment.MyAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.file_grid_item, null);
                v.imageView = (ImageView) convertView.findViewById(R.id.folder_icon);
                v.titleView = (TextView) convertView.findViewById(R.id.file_name);
                v.checkbox = (CheckBox) convertView.findViewById(R.id.multi_checkbox);
                convertView.setTag(v);
            } else {
               v = (PhoneFileFragment.MyAdapter.ViewHolder) convertView.getTag();
            }

            // The listener is set again on each bind, so a recycled checkbox reports its new
            // position rather than the old one.
            v.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(TAG, "onClick position = " + position);

                    // A position not yet in the map is marked selected without changing mSelectNum
                    // or sending DISPLAY_MULTI_SELECT_NUM. Later clicks toggle the selection and
                    // keep the count in step.
                    if (isSelected.get(position) == null) {
                        isSelected.put(position, true);
                    } else {
                        if (isSelected.get(position)) {
                            isSelected.put(position, false);
                           mActivity.mSelectNum--;
                        } else {
                           isSelected.put(position, true);
                            mActivity.mSelectNum++;
                        }
                        mActivity.mHandler.sendEmptyMessage(ManageFileActivity.DISPLAY_MULTI_SELECT_NUM);
                    }

                }
            });
            // Checkboxes are shown only in multi-select mode. A position missing from the map is
            // added as unselected before it is drawn.
            if (mActivity.isItemLong) {
              v.checkbox.setVisibility(View.VISIBLE);
                if (isSelected.get(position) == null) {
                    isSelected.put(position, false);
                }
                v.checkbox.setChecked(isSelected.get(position));
            } else {
               // INVISIBLE rather than GONE keeps the checkbox's space, so cells keep the same
               // layout in both modes.
               v.checkbox.setVisibility(View.INVISIBLE);
            }

            if (mFileList.size() != 0) {
               HashMap<String, Object> map = mFileList.get(position);
                if (map != null) {
                   String type = (String)map.get("type");
                    // The icon is chosen by the entry's "type", and the label is the entry's
                    // "name".
                    if ("folder".equals(type)){
                        v.imageView.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                   } else if ("file".equals(type)){
                       v.imageView.setImageDrawable(getResources().getDrawable(R.drawable.file_icon));
                    }
                    String name = (String)map.get("name");
                    v.titleView.setText(name);
                }
           }

           return convertView;
        }

        /**
         * Caches a cell's child views so that rebinding does not need findViewById.
         */
        class ViewHolder {
           TextView titleView;
            ImageView imageView;

            CheckBox checkbox;
        }
    }

    private class CopyTask extends AsyncTask<String, Object, Void > {

        // params[0] is "source##source...&target", params[1] the paste mode
        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            int flag = Integer.valueOf(params[1]);
            // The split uses the last "&", so a source path may contain "&" but the target may
            // not. For example, "/sd/a##/sd/b&/sd/dst" gives the sources "/sd/a" and "/sd/b" and
            // the target "/sd/dst".
            String oldpath = path.substring(0, path.lastIndexOf("&"));
            String newpath = path.substring(path.lastIndexOf("&")+1, path.length());
            String[] paths = oldpath.split("##");
            for (String ph: paths) {
               File file = new File(ph);
               boolean copied = false;
               // A source that is neither a file nor a folder is left with copied still false.
               if (file.isFile()) {
                   copied = copyFile(ph, newpath);
               } else if (file.isDirectory()) {
                   copied = copyFolder(ph, newpath);
               }
               // In mode 4 (move) each source is deleted right after it is copied, so a move is a
               // copy followed by a delete of the original. A source that was not copied stays.
               if (flag == 4 && copied) {
                  deleteFiles(file);
               }
            }
            // Publishing with no values only signals that every source has been handled; the
            // relist below then runs on the main thread.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // The folder on screen is listed again so that pasted items appear. That listing also
            // hides the loading bar shown when the paste began.
            if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
            asyncTask = new GetDataTask(mActivity).execute(mCurrPath);
        }
    }
}
