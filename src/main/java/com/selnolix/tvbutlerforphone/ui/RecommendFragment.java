/*
 * Shows a pull-to-refresh list of recommended apps fetched as XML from a server. Each row's button
 * can start an install on a connected TV, send a remote push, or uninstall, depending on the label
 * stored for that row. Each resume or pull starts GetDataTask, which fetches and parses off the UI
 * thread and hands the list to the UI thread, where the adapter is created once and only notified
 * after that. Rows are read through getInfoFromXML, which fills shared fragment fields that
 * getView and the item-click handler read right after it. Installs go through a queue held by the
 * application object and shared with other pages: onClick appends to it, and mHandler advances it
 * when a result arrives, toggling each row's button and progress bar through the layouts kept in
 * mList.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.ApkInfo;
import com.selnolix.tvbutlerforphone.CTools;
import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.MyProgress;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshListView;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.selnolix.tvbutlerforphone.utils.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by Application_DownLoadAct, because init casts getActivity() to it and its
 * application object mApp is read throughout.
 */
public class RecommendFragment extends Fragment {

    private static final String TAG = "RecommendFragment";
    private PullToRefreshListView mRecommendListView;
    private CustomProgressBar mLoadingBar;
    private Application_DownLoadAct mAppDLAct;
    private LayoutInflater mInflater;
    private MyAdapter mAdapter;
    /**
     * Root view inflated in onCreateView; init looks up the list and loading bar in it, so it must
     * exist before onActivityCreated runs init.
     */
    View currentView;

    /**
     * Rows shown by the adapter. It is null until the first successful parse, and each later
     * successful fetch replaces it as a whole rather than merging into it. A failed fetch leaves
     * the previous list in place.
     */
    private List<ApkInfo> mInfos = null;
    /**
     * The fields from here to mPackage are scratch values for one row. Each getInfoFromXML call
     * overwrites them, so they only describe the row read last and must be read right after that
     * call.
     */
    private String mDownloadurl = null;
    /**
     * Download path for each row index, filled as rows are read. onClick joins the clicked row's
     * entry to serverAddr to build the install URL.
     */
    private Map<Integer, String> mDownloadURLMap = new HashMap<Integer, String>();
    private int appid;
    private String titlepic;
    private String update_date;
    private int ratingBarPoint;
    private int count;
    private int mFileSize;
    private String version;
    private String author;
    private String appname;
    private String description;
    private String mPackage;
    private List<String> mCutpic = new ArrayList<String>();
    /**
     * Set from the parser result on every getView call; it prefixes both the cover picture path
     * and the download path.
     */
    private String serverAddr;

    /**
     * Number of items requested from page 1. Each pull adds 10, so requests go 10, 20, 30 and so
     * on, and every refresh refetches the whole range instead of appending a page.
     */
    private int pageSize = 10;
    /**
     * Item total reported by the last parse. The adapter sizes its label map from it once, so it
     * can differ from mInfos.size(): a total of 57 with pageSize 10 gives labels for indexes 0 to
     * 56 but only 10 rows.
     */
    private int mTotal;
    /**
     * Latest fetch task. It is cancelled before a new one starts and in onDestroy, so only one
     * fetch runs at a time.
     */
    private AsyncTask<?, ?, ?> mAsyncTask;
    /**
     * Row index of the last clicked button, taken from the button tag; the progress handler also
     * logs it.
     */
    private int positions = 0;
    XmlParserUtil mXmlParserUtil = new XmlParserUtil();
    /**
     * Passed to hasCollectFavoriteApk; nothing in this class assigns it, so it stays false.
     */
    private boolean mFlag = false;
    /**
     * Package name for each row index, written by getInfoFromXML so the progress handler can match
     * index m here with the layout at index m in mList.
     */
    private List<String> packageLists = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        DebugUtil.debug(TAG, "onResume()");
        super.onResume();
        // Runs on every resume, not just the first, so coming back from another screen refetches
        // with the current pageSize. onActivityCreated has already run init by then, which
        // supplies mAppDLAct.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugUtil.debug(TAG, "onStart()");
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker, and a cancelled AsyncTask does not deliver
        // publishProgress, so the list is left alone once the fragment is being destroyed.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.application_download_recommend_fragment, container, false);

        return currentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mAppDLAct = (Application_DownLoadAct) getActivity();
        mInflater = LayoutInflater.from(mAppDLAct.getBaseContext());
        // Pull gestures go to mOnRefreshListener. The adapter is attached later, in
        // onProgressUpdate, after the first list arrives.
        mRecommendListView = (PullToRefreshListView) currentView.findViewById(R.id.fragment_recommend_list);
        mRecommendListView.setOnRefreshListener(mOnRefreshListener);
        mLoadingBar = (CustomProgressBar) currentView.findViewById(R.id.loadingBar);
    }

    private void initData() {
        // Because a cancelled task publishes nothing, a slow older response cannot overwrite the
        // list from a newer request.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = new GetDataTask(mAppDLAct.getBaseContext()).execute();
    }

    /**
     * Fetches and parses on a worker thread and delivers through onProgressUpdate. The result is
     * published even when it is null, so the refresh indicator and loading bar are cleared after a
     * failed fetch as well.
     */
    private class GetDataTask extends AsyncTask<Void, Object, Void> {

        private Context mContext;

        public GetDataTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Always page 1 with size pageSize, so a pull reloads every item from the start.
            String strURL = URLUtils.getAppURLParam(1, 1, pageSize, mAppDLAct.mApp.mSnmodel);
            Log.e("RecommendFragment", strURL);
            String str;
            List<ApkInfo> infos = null;
            try {
                str = HttpUtil.httpGetData(strURL);
                // A null response, or any exception during the fetch or the parse, leaves infos
                // null.
                if (str != null) {
                    ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(str.getBytes());
                    if (tInputStringStream != null) {
                        // The list is handed to the UI thread through publishProgress; mTotal is
                        // read only after that.
                        // The parser adds to its own list at every fetch, so the UI thread gets a copy.
                        infos = new ArrayList<ApkInfo>(mXmlParser.parse(tInputStringStream));
                        mTotal = mXmlParser.result.getTotal();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(infos);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            mRecommendListView.onRefreshComplete();
            mLoadingBar.setVisibility(View.GONE);
            // mInfos changes here, on the UI thread, just before the adapter is notified.
            if (values[0] != null)
                mInfos = (List<ApkInfo>) values[0];
            // mInfos is null here only if no fetch has succeeded yet. In that case no adapter is
            // set and the list stays empty.
            if (mInfos != null) {
                // The adapter is created only once; later fetches just notify it, so its label map
                // keeps the size it got from the first mTotal.
                if (mAdapter == null) {
                    mAdapter = new MyAdapter();
                    mRecommendListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // The listener is replaced on every delivery. It reads mInfos and the adapter
                // labels at the moment of the click.
                mRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // List positions are offset by one from mInfos here: position 0 is
                        // ignored, and position 3 opens entry 2.
                        if (position > 0) {
                            ApkInfo tApkInfo = new ApkInfo();
                            // Fills the shared row fields that the extras below read. The ApkInfo
                            // created above does not receive the values.
                            getInfoFromXML(tApkInfo, position - 1);
                            Intent intent = new Intent();
                            intent.putExtra("serverAddr", serverAddr);
                            intent.putExtra("appid", appid);
                            intent.putExtra("titlepic", titlepic);
                            intent.putExtra("ratingBarPoint", ratingBarPoint);
                            intent.putExtra("update_date", update_date);
                            intent.putExtra("version", version);
                            intent.putExtra("author", author);
                            intent.putExtra("appname", appname);
                            intent.putExtra("count", count);
                            intent.putExtra("filesize", mFileSize);
                            intent.putExtra("description", description);
                            intent.putExtra("downloadurl", mDownloadurl);
                            intent.putExtra("mPackage", mPackage);
                            intent.putStringArrayListExtra("mCutpic", (ArrayList<String>) mCutpic);
                            // Hands the detail screen the row's current label and index, so it can
                            // start in the same state as the row.
                            intent.putExtra("install_state", mAdapter.isSelected.get(position - 1));
                            intent.putExtra("position", (position - 1));
                            intent.putExtra("className", "Recommend");
                            intent.setClass(mAppDLAct.getApplicationContext(), Application_DetailAct.class);

                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onPullRefresh() {
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mAsyncTask.cancel(true);
            }
            // Grows the request by 10 before refetching. Nothing here lowers pageSize, so each
            // pull makes the list longer.
            pageSize += 10;
            mAsyncTask = new GetDataTask(mAppDLAct.getBaseContext()).execute();
        }

        @Override
        public void onPushRefresh() {

        }
    };

    /**
     * Binds mInfos to rows and handles the row buttons. isSelected maps a row index to its button
     * label, and that label decides what a click does.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {
        public Map<Integer, String> isSelected;

        public MyAdapter() {
            // The scroll listener pauses image loading while the list scrolls, then limits loading
            // to the visible rows once scrolling stops.
            mRecommendListView.setOnScrollListener(onScrollListener);// 设置滚动监听
            init();
        }

        /**
         * Gives every index below mTotal the install label when a device connection is reported,
         * and the remote-push label otherwise. It runs once, so it reflects the connection state
         * at the moment the adapter was created; later changes come from getView, onClick and
         * mHandler. A RemoteException from isDevConnect ends the loop, and the indexes after that
         * point get no label.
         */
        public void init() {
            isSelected = new HashMap<Integer, String>();
            try {
                for (int i = 0; i < mTotal; i++) {
                    if (MyApplication.multiService != null && MyApplication.multiService.isDevConnect()) {
                        isSelected.put(i, "安装");
                    } else {
                        isSelected.put(i, "远程推送");
                    }

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            // mInfos is non-null whenever this adapter exists, because the adapter is only created
            // after a list has arrived.
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads row data through the shared fields, then settles the button label in order: start
         * from isSelected, switch to the run label if the package is in apkFromTVList, then apply
         * the install-queue state. Each step writes isSelected, so later steps win and the result
         * persists after scrolling.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.apk_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.apk_author = (TextView) convertView.findViewById(R.id.apk_author);
                mViewHolder.apk_title = (TextView) convertView.findViewById(R.id.apk_title);
                mViewHolder.apk_rating_count = (RatingBar) convertView.findViewById(R.id.apk_rating_count);
                mViewHolder.apk_btn = (Button) convertView.findViewById(R.id.apk_btn);
                mViewHolder.myProgress = (MyProgress) convertView.findViewById(R.id.install_progressBar);
                mViewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.apk_btn_layout);
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.apk_image_cover);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Clears recycled views first. Without this, a reused row could keep the previous
            // row's text, rating, progress bar, hidden button or cover.
            mViewHolder.reset();
            serverAddr = mXmlParser.result.getServeraddr();
            ApkInfo tApkInfo = new ApkInfo();
            // Must come before the reads below of author, appname, titlepic, ratingBarPoint and
            // mPackage, which this call sets for this position.
            getInfoFromXML(tApkInfo, position);
            // Every getView call puts this row's button layout at its position, where the handler
            // and onClick look it up.
            CTools.setAt(mList, position, mViewHolder.mLayout);
            try {
                // A package found in the list received from the TV stores the run label for this
                // index. That label stays until another path overwrites it.
                if (mAppDLAct.mApp.apkFromTVList.size() > 0) {
                    Iterator<String> mIterator = mAppDLAct.mApp.apkFromTVList.iterator();
                    while (mIterator.hasNext()) {
                        String packageName = mIterator.next();
                        if (mPackage.equals(packageName)) {
                            isSelected.put(position, "运行");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomProgressBar small_loading_bar = (CustomProgressBar) convertView
                    .findViewById(R.id.small_loading_bar);
            // Only queue entries from this page with this row's package count. An Installing entry
            // swaps the button for the progress bar at the shared progress value mPos, and a
            // Waiting entry sets the waiting label.
            if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                for (int i = 0; i < mAppDLAct.mApp.mInstallQueueLists.size(); i++) {
                    Map<String, String> map = mAppDLAct.mApp.mInstallQueueLists.get(i);
                    if (map.get("page").equals("Recommend")) {
                        if (map.get("pkg_name").equals(mPackage)) {
                            if (map.get("state").equals("Installing")) {
                                mViewHolder.myProgress.setVisibility(View.VISIBLE);
                                mViewHolder.apk_btn.setVisibility(View.GONE);
                                mViewHolder.myProgress.setProgress(mAppDLAct.mApp.mPos);
                            } else if (map.get("state").equals("Waiting")) {
                                isSelected.put(position, "等待中...");
                            }
                        }
                    }
                }

            }

            mViewHolder.apk_btn.setText(isSelected.get(position));

            // The tag carries the row index to onClick, because one listener, the adapter itself,
            // serves every button.
            mViewHolder.apk_btn.setTag(position);
            mViewHolder.apk_btn.setOnClickListener(this);
            mViewHolder.apk_rating_count.setRating(ratingBarPoint);
            mViewHolder.apk_author.setText(author);
            mViewHolder.apk_title.setText(appname);

            // The cover URL is the server address joined to the row's picture path with a slash.
            // The placeholder set by reset stays until the loader calls back.
            String structUri = serverAddr + "/" + titlepic;
            syncImageLoader.loadImage(mViewHolder.imageView, structUri, imageLoadListener);
            small_loading_bar.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Holds the row's views on the row itself through setTag, so recycled rows skip the
         * findViewById lookups.
         */
        class ViewHolder {
            TextView apk_author;
            TextView apk_title;
            RatingBar apk_rating_count;
            Button apk_btn;
            MyProgress myProgress;
            LinearLayout mLayout;
            ImageView imageView;

            public void reset() {
                if (apk_author != null) {
                    apk_author.setText("");
                }
                if (apk_title != null) {
                    apk_title.setText("");
                }
                if (apk_rating_count != null) {
                    apk_rating_count.setRating(0f);
                }
                if (apk_btn != null) {
                    apk_btn.setVisibility(View.VISIBLE);
                }
                if (myProgress != null) {
                    myProgress.setVisibility(View.GONE);
                }
                if (imageView != null) {
                    imageView.setBackgroundResource(R.drawable.apk_cover_image);
                }
            }
        }

        /**
         * Acts on the label stored for the clicked row, not on the button text. The run label
         * calls unInstallApk, the install label queues a TV install, and the remote-push label
         * sends a push request. Any other label, such as waiting or pushed, only shows a
         * repeat-click toast.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.apk_btn:
                positions = Integer.valueOf(v.getTag().toString());
                String state = isSelected.get(positions);
                ApkInfo tApkInfo = mInfos.get(positions);
                if (state.equals("运行")) {
                    MessageControl.unInstallApk(tApkInfo.getPackages(), 2);
                } else if (state.equals("安装")) {

                    if (mAppDLAct.mApp.mIsLogin) { // 已经登录
                        if (mAppDLAct.mApp.mIsSync) { // 已经同步，need to send Installation message
                            String downloadurl = serverAddr + "/" + mDownloadURLMap.get(positions);
                            String mInstallState;
                            Button apk_btn = (Button) v;
                            // A package already in the queue, whichever page added it, is not
                            // queued twice; the click is simply ignored.
                            if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                                for (int j = 0; j < mAppDLAct.mApp.mInstallQueueLists.size(); j++) {
                                    Map<String, String> mInstallMap = mAppDLAct.mApp.mInstallQueueLists.get(j);
                                    String pkg_name = mInstallMap.get("pkg_name");
                                    if (pkg_name.equals(tApkInfo.getPackages())) {
                                        return;
                                    }
                                }
                            }

                            // mIsExitsInstall marks an install in progress on any page. If none is
                            // running, this install starts now and the row shows child 1 of its
                            // layout, the progress bar, in place of child 0. Otherwise the row
                            // waits until mHandler reaches it in the queue.
                            if (!mAppDLAct.mApp.mIsExitsInstall) {
                                MessageControl.installApk(downloadurl, 1);
                                mList.get(positions).getChildAt(0).setVisibility(View.GONE);
                                mList.get(positions).getChildAt(1).setVisibility(View.VISIBLE);
                                mAppDLAct.mApp.mIsExitsInstall = true;
                                mInstallState = "Installing";
                                mAppDLAct.mApp.mCurInallPageFlag = 0;
                            } else {
                                mAdapter.isSelected.put(positions, "等待中...");
                                apk_btn.setText("等待中...");
                                mInstallState = "Waiting";
                            }
                            // Every accepted click appends an entry, whether it is running or
                            // waiting. mHandler treats the head entry as the running install and
                            // uses pos to find this row again.
                            HashMap<String, String> mInstallMap = new HashMap<String, String>();
                            mInstallMap.put("page", "Recommend");
                            mInstallMap.put("url", downloadurl);
                            mInstallMap.put("pkg_name", tApkInfo.getPackages());
                            mInstallMap.put("pos", String.valueOf(positions));
                            mInstallMap.put("state", mInstallState);
                            mAppDLAct.mApp.mInstallQueueLists.add(mInstallMap);
                            Log.i("-4--RecommendFragment", tApkInfo.getPackages());

                            MobclickAgent.onEvent(mAppDLAct, "Butler_Recommend_Install");

                        } else { // 还没有同步，need sync
                            // Syncing needs an account name. With an empty login name, only a
                            // toast is shown.
                            if(!mAppDLAct.mApp.mLoginName.equals("")){
                                Intent mIntent = new Intent();
                                mIntent.setClass(mAppDLAct, SyncTVInfoActivity.class);
                                mIntent.putExtra("account", mAppDLAct.mApp.mLoginName);
                                startActivity(mIntent);
                            }else{
                                Toast.makeText(mAppDLAct, "请检查是否电视已登录，并保持与手机处于连接状态", Toast.LENGTH_SHORT).show();
                            }
                            
                        }
                    } else {// 没有登录，需要先登录
                        Toast.makeText(mAppDLAct, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(mAppDLAct, LoginActivity.class);
                        startActivity(loginIntent);
                    }

                } else if (state.equals("远程推送")) {
                    Button byn_btn = (Button) v;
                    if (mAppDLAct.mApp.mIsLogin) { // 已经登录
                        int packageid = tApkInfo.getAppid();
                        // The row index is copied now because positions can change with another
                        // click before the request returns.
                        final int row = positions;
                        // 请求不能在主线程上发出
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return mXmlParserUtil.hasCollectFavoriteApk(packageid, mAppDLAct.mApp.mPassid, mFlag);
                            }

                            @Override
                            protected void onPostExecute(Boolean flag) {
                                // On success the row gets the pushed label, so later clicks fall
                                // into the repeat-click branch. On failure the label stays, so the
                                // push can be tried again.
                                if (flag) {
                                    Toast.makeText(mAppDLAct, R.string.push_app_successful, Toast.LENGTH_SHORT).show();
                                    mAdapter.isSelected.put(row, "推送成功");
                                    byn_btn.setText("推送成功");
                                } else {
                                    Toast.makeText(mAppDLAct, R.string.push_app_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    } else {// 没有登录，需要先登录
                        Toast.makeText(mAppDLAct, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(mAppDLAct, LoginActivity.class);
                        startActivity(loginIntent);
                    }

                } else {
                    Toast.makeText(mAppDLAct, "请勿重复点击哦，亲~", Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }

        /**
         * One loader per adapter. It is locked while the list scrolls, and loadImage unlocks it
         * for the visible range.
         */
        SyncImageLoader syncImageLoader = new SyncImageLoader();
        SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

            @Override
            public void onImageLoad(Integer t, Drawable drawable) {

            }

            @Override
            public void onError(Integer t) {

            }

            // Only this callback draws anything. It sets the image as the background, the same
            // property that reset uses for the placeholder.
            @Override
            public void onImageLoad(ImageView imageView, Drawable drawable) {
                if (imageView != null) {
                    imageView.setBackgroundDrawable(drawable);
                }
            }
        };

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case SCROLL_STATE_FLING:// 当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                    DebugUtil.debug("SCROLL_STATE_FLING");
                    syncImageLoader.lock();
                    break;
                case SCROLL_STATE_IDLE:// 滑动停止
                    DebugUtil.debug("SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        };

        /**
         * Clamps the last visible index to the last data row, so the loader's limit never goes
         * past the data. With 10 rows and a last visible position of 10, end becomes 9.
         */
        public void loadImage() {
            int start = mRecommendListView.getFirstVisiblePosition();
            int end = mRecommendListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }
    }

    /**
     * Parser shared by the worker thread in GetDataTask and by getView on the UI thread. Its
     * result also supplies mTotal and serverAddr.
     */
    private PullXMLParser mXmlParser = new PullXMLParser();




    /**
     * Copies entry i of mInfos into the shared row fields and records its download path and
     * package at index i. The ApkInfo argument is only reassigned locally, so callers read the
     * results from the fields, not from that object.
     */
    private void getInfoFromXML(ApkInfo tApkInfo, int i) {
        tApkInfo = mInfos.get(i);
        titlepic = tApkInfo.getTitlepic();
        appid = tApkInfo.getAppid();
        update_date = tApkInfo.getUpdate_date();
        if (update_date == null) {
            update_date = tApkInfo.getCreate_date();
        }

        // The point value is truncated, then kept within 1 to 5: 4.8 gives 4, 7.0 gives 5, and 0.6
        // gives 0, which becomes 1.
        ratingBarPoint = (int) tApkInfo.getPoint();
        if (ratingBarPoint >= 5) {
            ratingBarPoint = 5;
        } else if (ratingBarPoint == 0) {
            ratingBarPoint = 1;
        }

        count = tApkInfo.getCount();
        mFileSize = tApkInfo.getFilesize();
        version = tApkInfo.getVersion();
        author = tApkInfo.getAuthor();
        appname = tApkInfo.getAppname();
        description = tApkInfo.getDescription();
        mCutpic = tApkInfo.getCutpic();
        mPackage = tApkInfo.getPackages();
        mDownloadurl = tApkInfo.getDownloadrul();
        mDownloadURLMap.put(i, mDownloadurl);
        // The package is kept at the row's index. The progress loop in mHandler relies on index m
        // here lining up with index m in mList.
        CTools.setAt(packageLists, i, mPackage);
    }

    /**
     * Row button layouts indexed by list position. Child 1 is cast to MyProgress, and child 0 is
     * hidden while child 1 is shown during an install.
     */
    private List<LinearLayout> mList = new ArrayList<LinearLayout>();

    /**
     * Handles messages for the detail screen, install progress and install results. It expects the
     * adapter and the row layouts to exist already.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The label for row arg1 arrives in obj and replaces the stored one before the rows
            // are redrawn.
            case Application_DownLoadAct.MORE_DETAIL_RETURN: {
                String mStateData = msg.obj.toString();
                int pos = msg.arg1;
                mAdapter.isSelected.put(pos, mStateData);
                mAdapter.notifyDataSetChanged();
            }
                break;
            case Application_DownLoadAct.MORE_INSTALL_PROGRESS: {
                DebugUtil.debug("RecommendFragment000 ", mAppDLAct.mApp.mPos + " --" + "  " + positions);
                try {
                    // Progress is applied only while mPos is at most 100 and a device is
                    // connected, and only to rows whose package matches the queue head from this
                    // page.
                    if (mList.size() > 0 && mAppDLAct.mApp.mPos <= 100) {
                        if (MyApplication.multiService.isDevConnect() && mAdapter != null
                                && mAdapter.isSelected != null && mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                            Map<String, String> map = mAppDLAct.mApp.mInstallQueueLists.get(0);
                            for (int m = 0; m < packageLists.size(); m++) {
                                if (m < mList.size()) {
                                    if (map.get("page").equals("Recommend")) {
                                        if (map.get("pkg_name").equals(packageLists.get(m))) {
                                            ((MyProgress) mList.get(m).getChildAt(1)).setProgress(mAppDLAct.mApp.mPos);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                break;
            }

            // arg1 1 ends the head install with the run label, and arg1 3 puts the install label
            // back. Any other value changes nothing except the final refresh.
            case Application_DownLoadAct.MORE_INSTALL_RESULT: {
                int what = msg.arg1;
                int pos = 0;
                if (what == 1) {
                    // A head entry from the hot page is forwarded to the hot fragment's handler.
                    // This handler then leaves the queue and the install flags untouched.
                    Map<String, String> map = mAppDLAct.mApp.mInstallQueueLists.get(0);
                    if (map.get("page").equals("hot")) {
                        Message msgHot = new Message();
                        msgHot.arg1 = what;
                        msgHot.what = Application_DownLoadAct.MORE_INSTALL_RESULT;
                        mAppDLAct.mHotFragment.mHandler.sendMessage(msgHot);
                    } else {
                        if (map.get("page").equals("Recommend")) {
                            // If pos is missing, the row index falls back to 0.
                            if (map.get("pos") != null) {
                                pos = Integer.valueOf(map.get("pos"));
                            }

                            mAdapter.isSelected.put(pos, "运行");
                            mList.get(pos).getChildAt(1).setVisibility(View.GONE);
                            mList.get(pos).getChildAt(0).setVisibility(View.VISIBLE);
                        }
                        // Clears the running-install state before popping the head, so the next
                        // entry can be started below.
                        mAppDLAct.mApp.mIsExitsInstall = false;
                        mAppDLAct.mApp.mCurInallPageFlag = -1;
                        MobclickAgent.onEvent(mAppDLAct, "Butler_Recommend_Install_OK");
                        mAppDLAct.mApp.mPos = 0;
                        if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                            mAppDLAct.mApp.mInstallQueueLists.remove(0);
                            // Empties the map that was just removed from the queue.
                            map.clear();
                            // Starts the next queued install right away and records which page
                            // owns it: 0 for this page and for hot, 1 for special, 2 for
                            // collection. The -1 set above means no install is running.
                            if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                                Map<String, String> mInstallMap = mAppDLAct.mApp.mInstallQueueLists.get(0);
                                MessageControl.installApk(mInstallMap.get("url"), 1);
                                mAppDLAct.mApp.mIsExitsInstall = true;
                                mInstallMap.put("state", "Installing");
                                if (mInstallMap.get("page").equals("Recommend")) {
                                    pos = Integer.valueOf(mInstallMap.get("pos"));
                                    DebugUtil.debug("pkgname == ", mInstallMap.get("pkg_name"));
                                    mList.get(pos).getChildAt(0).setVisibility(View.GONE);
                                    mList.get(pos).getChildAt(1).setVisibility(View.VISIBLE);
                                    mAppDLAct.mApp.mCurInallPageFlag = 0;
                                } else if (mInstallMap.get("page").equals("hot")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 0;
                                } else if (mInstallMap.get("page").equals("special")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 1;
                                } else if (mInstallMap.get("page").equals("collection")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 2;
                                }

                            }
                        }
                    }
                } else if (what == 3) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(mAppDLAct.getApplicationContext(), "安装失败！", 0).show();
                    Map<String, String> map = mAppDLAct.mApp.mInstallQueueLists.get(0);
                    if (map.get("page").equals("hot")) {
                        Message msgHot = new Message();
                        msgHot.arg1 = what;
                        msgHot.what = Application_DownLoadAct.MORE_INSTALL_RESULT;
                        mAppDLAct.mHotFragment.mHandler.sendMessage(msgHot);
                    } else {
                        if (map.get("page").equals("Recommend")) {
                            if (map.get("pos") != null) {
                                pos = Integer.valueOf(map.get("pos"));
                            }
                            mAdapter.isSelected.put(pos, "安装");
                            mList.get(pos).getChildAt(1).setVisibility(View.GONE);
                            mList.get(pos).getChildAt(0).setVisibility(View.VISIBLE);
                        }
                        mAppDLAct.mApp.mIsExitsInstall = false;
                        mAppDLAct.mApp.mCurInallPageFlag = -1;
                        MobclickAgent.onEvent(mAppDLAct, "Butler_Recommend_Install_Fail");
                        mAppDLAct.mApp.mPos = 0;
                        if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                            mAppDLAct.mApp.mInstallQueueLists.remove(0);
                            map.clear();
                            if (mAppDLAct.mApp.mInstallQueueLists.size() > 0) {
                                Map<String, String> mInstallMap = mAppDLAct.mApp.mInstallQueueLists.get(0);
                                MessageControl.installApk(mInstallMap.get("url"), 1);
                                mAppDLAct.mApp.mIsExitsInstall = true;
                                mInstallMap.put("state", "Installing");
                                if (mInstallMap.get("page").equals("Recommend")) {
                                    pos = Integer.valueOf(mInstallMap.get("pos"));
                                    DebugUtil.debug("pkgname == ", mInstallMap.get("pkg_name"));
                                    mList.get(pos).getChildAt(0).setVisibility(View.GONE);
                                    mList.get(pos).getChildAt(1).setVisibility(View.VISIBLE);
                                    mAppDLAct.mApp.mCurInallPageFlag = 0;
                                } else if (mInstallMap.get("page").equals("hot")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 0;
                                } else if (mInstallMap.get("page").equals("special")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 1;
                                } else if (mInstallMap.get("page").equals("collection")) {
                                    mAppDLAct.mApp.mCurInallPageFlag = 2;
                                }
                            }
                        }
                    }

                }
                // Runs for every result value so that any labels changed above appear; getView
                // then reapplies the queue states to the visible rows.
                mAdapter.notifyDataSetChanged();

            }
                break;
            default:
                break;
            }
        }
    };

}
