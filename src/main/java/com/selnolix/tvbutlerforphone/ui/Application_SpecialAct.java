/*
 * Shows the apps of one special topic in a pull-to-refresh list and lets the user act on each app
 * from its row button. GetDataTask fetches the topic's XML off the main thread, parses it and
 * hands the list to onProgressUpdate, which builds or refreshes MyAdapter. Each row's button label
 * in MyAdapter.isSelected decides what a click does: uninstall for "运行", queue a TV install for
 * "安装", or push remotely for "远程推送". Installs go through a queue shared on MyApplication
 * (mInstallQueueLists, mIsExitsInstall, mPos), and mHandler reacts to install results and progress
 * by updating labels and the per-row layouts kept in mList.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshListView.OnRefreshListener;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.protocol.UpdateSchedule;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.ImageUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader.OnImageLoadListener;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.selnolix.tvbutlerforphone.utils.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers its own mHandler on the application while alive and acts as click listener for the
 * title bar.
 */
public class Application_SpecialAct extends Activity implements OnClickListener {
    private static final String TAG = "Application_SpecialAct";
    /**
     * Dialog id that FindingTask passes to showDialog.
     */
    public static final int CLOSE_ALERTDIALOG = 0;
    public static final int DEV_FINDING = 1;

    private LayoutInflater mInflater;
    private RelativeLayout app_title_layout;
    private ImageButton tvbutler_more;
    private Intent mIntent;
    private TextView tvbutler_title, specialText;
    private MyAdapter mAdapter;
    private PullToRefreshListView mSpeciallistView;
    /**
     * The rows on screen; replaced only when a fetch returns a non-null list, so a failed refresh
     * keeps the old rows. MyAdapter reads it directly rather than keeping a copy.
     */
    private List<ApkInfo> mInfos = null;
    /**
     * Topic id taken from the "specialid" extra (0 when absent) and used to build the fetch URL.
     */
    private int specialid;    
    /**
     * Set from the parser's result each time a row is drawn. Until then it is null, which
     * String.valueOf turns into the text "null" in the image and install URLs.
     */
    private String serverAddr = null;
    private String mDownloadurl = null;
    private List<String> mCutpic = new ArrayList<String>();
    /**
     * Row index to download path, written whenever getInfoFromXML runs for that row and read by
     * the install click to build the install URL.
     */
    private Map<Integer, String> installMap = new HashMap<Integer, String>();
    /**
     * Starts as the topic text shown in the header, but getInfoFromXML overwrites it with each
     * row's description, so after drawing it holds the last drawn row's text.
     */
    private String description;
    public ResponseOptResult mOptResult = new ResponseOptResult();
    /**
     * Index of the row whose button was last clicked; shared by the click branches of
     * MyAdapter.onClick.
     */
    private int positions = 0;
    XmlParserUtil mXmlParserUtil = new XmlParserUtil();
    /**
     * Passed to hasCollectFavoriteApk in the push branch; nothing in this class changes it from
     * false.
     */
    private boolean mFlag = false;
    private PullXMLParser mXmlParser = new PullXMLParser();
    public UpdateSchedule mUpdateSchedule = new UpdateSchedule();
    private CustomProgressBar mLoadingBar;
    /**
     * Package name per row index; mHandler scans it to find the row whose progress bar matches the
     * package being installed.
     */
    private List<String> packageLists = new ArrayList<String>();
    /**
     * Button layout per row index. Child 0 is the button, child 1 is the MyProgress bar; install
     * code swaps their visibility to show or hide progress.
     */
    private List<LinearLayout> mList = new ArrayList<LinearLayout>();
    /**
     * The running fetch, kept so a new fetch or onDestroy can cancel it first.
     */
    private AsyncTask<?, ?, ?> mAsyncTask;
    private MyApplication mApp;

    // For application list related.
    private String update_date;
    /**
     * Together with update_date above, these hold the last row passed to getInfoFromXML. getView
     * and the item click both overwrite them, so their values only belong to a row right after
     * that call.
     */
    private String version;
    private String author;
    private String appname;
    private String pkgname;
    private int count;
    private String titlepic;
    private int appid;
    /**
     * Kept between 1 and 5 by getInfoFromXML before being shown.
     */
    private int ratingBarPoint;
    private int filesize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_special);
        mApp = (MyApplication) getApplication();
        // Publishes this activity's handler on the application object; onDestroy sets it back to
        // null.
        mApp.mSpecialHandler = mHandler;
        getInfoFromIntent();
        init();
    }

    @Override
    public void onDestroy() {
        // A fetch still running is cancelled so it does not publish into a destroyed activity's
        // views.
        if (mAsyncTask != null && mAsyncTask.getStatus() == Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        // Clears the reference so the application stops holding this activity's handler.
        mApp.mSpecialHandler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The list reloads each time the activity comes back to the front, such as after returning
        // from the detail screen, so labels and install states are rebuilt.
        initData();
        mApp.mPageFlag = 1;
        mApp.mIsDetail = false;
    }

    private void init() {
        app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
        tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
        tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);
        specialText = (TextView) findViewById(R.id.specialText);
        mInflater = LayoutInflater.from(this);
        mSpeciallistView = (PullToRefreshListView) findViewById(R.id.application_special_list);
        mSpeciallistView.setOnRefreshListener(mOnRefreshListener);
        mLoadingBar = (CustomProgressBar) findViewById(R.id.loadingBar);
        app_title_layout.setOnClickListener(this);
        tvbutler_title.setText(R.string.application_special_detail);
        tvbutler_more.setOnClickListener(this);
        // description here is still the topic text from the intent; rows overwrite it later.
        specialText.setText(description);
    }

    /**
     * Reads the topic id (default 0) and the topic description, which
     * ImageUtil.analyzingDescription processes before display.
     */
    private void getInfoFromIntent() {
        if (mIntent != null) {
            mIntent = null;
        }
        mIntent = getIntent();
        specialid = mIntent.getIntExtra("specialid", 0);
        description = ImageUtil.analyzingDescription(mIntent.getStringExtra("description"));
    }

    /**
     * Only one fetch runs at a time: a running one is cancelled before the new one starts.
     */
    private void initData() {
        if (mAsyncTask != null && mAsyncTask.getStatus() == Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = new GetDataTask(this).execute();
    }

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        // Push refresh does nothing; only the pull gesture reloads.
        @Override
        public void onPushRefresh() {

        }

        @Override
        public void onPullRefresh() {
            // Same cancel-then-start as initData, so repeated pulls do not stack fetches.
            if (mAsyncTask != null && mAsyncTask.getStatus() == Status.RUNNING) {
                mAsyncTask.cancel(true);
            }
            mAsyncTask = new GetDataTask(Application_SpecialAct.this).execute();
        }
    };

    /**
     * Fetches and parses the topic list in the background, then delivers it through
     * publishProgress; it returns nothing.
     */
    private class GetDataTask extends AsyncTask<Void, Object, Void> {
        private Context mContext;

        public GetDataTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The URL depends only on specialid.
            String mSource = URLUtils.getSpecialTopicListURL(specialid);
            List<ApkInfo> infos = null;
            try {
                // A null or failing response throws into the catch below, leaving infos null so
                // the old rows stay.
                String result = HttpUtil.httpGetData(mSource);
                InputStream is = new ByteArrayInputStream(result.getBytes());
                if (is != null) {
                    // The parser adds to its own list at every fetch, so the UI thread gets a copy.
                    infos = new ArrayList<ApkInfo>(mXmlParser.parse(is));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whatever the fetch outcome, before the result is published.
            XmlParserUtil.getApkFormTVList(mApp);
            // The UI update runs through onProgressUpdate on the main thread, because views cannot
            // be touched in the background. The list fetched goes with it.
            publishProgress(infos);
            return null;

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // The refresh indicator and loading bar are cleared even when the fetch failed.
            mSpeciallistView.onRefreshComplete();
            mLoadingBar.setVisibility(View.GONE);
            // mInfos changes here, on the UI thread, just before the adapter is notified.
            if (values[0] != null)
                mInfos = (List<ApkInfo>) values[0];
            if (mInfos != null) {
                // The adapter is made once. Later loads label the rows again and notify it,
                // because it reads mInfos directly.
                if (mAdapter == null) {
                    mAdapter = new MyAdapter();
                    mSpeciallistView.setAdapter(mAdapter);
                } else {
                    mAdapter.init();
                    mAdapter.notifyDataSetChanged();
                }
                // List positions are one ahead of adapter rows and position 0 is ignored, so a
                // click at position 3 opens mInfos index 2. The listener is replaced on every
                // load.
                mSpeciallistView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DebugUtil.debug(TAG, "OnItemClickListener item position : " + position);
                        if (position > 0) {
                            // Fills the scratch fields with the clicked row's values, which the
                            // extras below then carry to the detail screen.
                            getInfoFromXML(new ApkInfo(), position - 1);
                            /* 获得传递的参数，跳转到 详细界面 */
                            Intent intent = new Intent();
                            intent.putExtra("serverAddr", serverAddr);
                            intent.putExtra("appid", appid);
                            intent.putExtra("titlepic", titlepic);
                            intent.putExtra("update_date", update_date);
                            intent.putExtra("version", version);
                            intent.putExtra("author", author);
                            intent.putExtra("appname", appname);
                            intent.putExtra("count", count);
                            intent.putExtra("filesize", filesize);
                            intent.putExtra("ratingBarPoint", ratingBarPoint);
                            intent.putExtra("description", description);
                            intent.putExtra("mPackage", pkgname);
                            intent.putExtra("downloadurl", mDownloadurl);
                            intent.putStringArrayListExtra("mCutpic", (ArrayList<String>) mCutpic);
                            // The row's current button label is sent as its install state.
                            intent.putExtra("install_state", mAdapter.isSelected.get(position - 1));
                            intent.putExtra("position", position - 1);
                            intent.putExtra("className", "special");
                            intent.setClass(Application_SpecialAct.this, Application_DetailAct.class);
                            startActivity(intent);
                            MobclickAgent.onEvent(Application_SpecialAct.this, "Butler_Specail_Detail");
                        }
                    }

                });

            }
        }

    }

    /**
     * The ApkInfo argument is replaced by the row's entry at once, so the value passed in does not
     * matter. Fills the scratch fields, installMap and packageLists for that row.
     */
    private void getInfoFromXML(ApkInfo ainfo, int position) {
        ainfo = mInfos.get(position);
        titlepic = ainfo.getTitlepic();
        appid = ainfo.getAppid();
        update_date = ainfo.getUpdate_date();
        // Falls back to the creation date when the entry has no update date.
        if (update_date == null) {
            update_date = ainfo.getCreate_date();
        }
        // The cast truncates, then the value is clamped: 7.3 becomes 7 then 5, 0.4 becomes 0 then
        // 1, and 3.9 becomes 3.
        ratingBarPoint = (int) ainfo.getPoint();
        if (ratingBarPoint >= 5) {
            ratingBarPoint = 5;
        } else {
            if (ratingBarPoint == 0) {
                ratingBarPoint = 1;
            }
        }
        version = ainfo.getVersion();
        author = ainfo.getAuthor();
        appname = ainfo.getAppname();
        count = ainfo.getCount();
        description = ainfo.getDescription();
        pkgname = ainfo.getPackages();
        mCutpic = ainfo.getCutpic();
        filesize = ainfo.getFilesize();
        mDownloadurl = ainfo.getDownloadrul();
        // Recorded so a later install click on this row can find its download path without calling
        // this method again.
        installMap.put(position, mDownloadurl);
        // The package is kept at the row's index, as mList keeps the row's layout.
        CTools.setAt(packageLists, position, pkgname);

    }

    /**
     * isSelected maps each row index to its button label; onClick chooses its action by comparing
     * that label, so labels act as row state as well as text.
     */
    private class MyAdapter extends BaseAdapter implements OnClickListener {
        public Map<Integer, String> isSelected;

        public MyAdapter() {
            // The scroll listener pauses image loading while the list moves and resumes it when
            // idle.
            mSpeciallistView.setOnScrollListener(onScrollListener);
            init();
        }

        /**
         * Rebuilds every label from scratch: "安装" when the multi-service exists and reports a
         * connected device, otherwise "远程推送". If isDevConnect throws, the loop stops and the
         * remaining rows get no label.
         */
        public void init() {
            isSelected = new HashMap<Integer, String>();
            try {
                for (int i = 0; i < mInfos.size(); i++) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder = null;
            // Recycled views reuse their ViewHolder from the tag; new ones are inflated and looked
            // up once.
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
            // Clears the text, rating, image and progress left over from the row this view showed
            // before.
            mViewHolder.reset();
            serverAddr = mXmlParser.result.getServeraddr();
            // Loads this row's values into the shared scratch fields used by the lines below.
            getInfoFromXML(new ApkInfo(), position);
            String packages = pkgname;
            // Each getView call puts its button layout at its position. The install code reaches a
            // row through mList.get(position).
            CTools.setAt(mList, position, mViewHolder.mLayout);
            // A row whose package appears in the application's TV app list gets "运行", overriding
            // the label from init.
            if (mApp.apkFromTVList.size() > 0) {
                for (String pkg : mApp.apkFromTVList) {
                    if (packages.equals(pkg)) {
                        isSelected.put(position, "运行");
                    }
                }
            }

            CustomProgressBar small_loading_bar = (CustomProgressBar) convertView.findViewById(R.id.small_loading_bar);
            // Only queue entries from this page and for this package matter: an "Installing" entry
            // shows the progress bar at mApp.mPos, a "Waiting" entry sets the waiting label.
            if (mApp.mInstallQueueLists.size() > 0) {
                for (int i = 0; i < mApp.mInstallQueueLists.size(); i++) {
                    Map<String, String> enter = mApp.mInstallQueueLists.get(i);
                    if (enter.get("page").equals("special")) {
                        if (enter.get("pkg_name").equals(packages)) {
                            if (enter.get("state").equals("Installing")) {
                                mViewHolder.myProgress.setVisibility(View.VISIBLE);
                                mViewHolder.apk_btn.setVisibility(View.GONE);
                                mViewHolder.myProgress.setProgress(mApp.mPos);
                            } else if (enter.get("state").equals("Waiting")) {
                                isSelected.put(position, "等待中...");
                            }

                        }
                    }
                }
            }

            // The label is applied after all overrides, and the tag carries the row index that
            // onClick reads back.
            mViewHolder.apk_btn.setText(isSelected.get(position));
            mViewHolder.apk_btn.setTag(Integer.valueOf(position));
            mViewHolder.apk_btn.setOnClickListener(this);
            mViewHolder.apk_rating_count.setRating(ratingBarPoint);
            mViewHolder.apk_author.setText(author);
            mViewHolder.apk_title.setText(appname);
            // Image URL is serverAddr, a slash, then titlepic; serverAddr "srv" and titlepic
            // "p/1.png" give "srv/p/1.png".
            StringBuilder imgUrl = new StringBuilder(String.valueOf(serverAddr));
            imgUrl.append("/").append(titlepic);
            syncImageLoader.loadImage(mViewHolder.imageView, imgUrl.toString(), imageLoadListener);
            small_loading_bar.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView apk_title, apk_author;
            RatingBar apk_rating_count;
            Button apk_btn;
            LinearLayout mLayout;
            MyProgress myProgress;
            ImageView imageView;

            /**
             * Each field is checked for null before it is reset back to empty or its default.
             */
            public void reset() {
                if (apk_author != null) {
                    apk_author.setText("");
                }

                if (apk_title != null) {
                    apk_title.setText("");
                }

                if (apk_rating_count != null) {
                    apk_rating_count.setRating(0);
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

        SyncImageLoader syncImageLoader = new SyncImageLoader();
        /**
         * Only the ImageView overload acts; it sets the drawable as background, the same slot
         * reset fills with the placeholder.
         */
        OnImageLoadListener imageLoadListener = new OnImageLoadListener() {

            @Override
            public void onImageLoad(Integer t, Drawable drawable) {

            }

            @Override
            public void onError(Integer t) {
            }

            @Override
            public void onImageLoad(ImageView imageView, Drawable drawable) {
                if (imageView != null) {
                    imageView.setBackgroundDrawable(drawable);
                }
            }
        };

        /**
         * Limits loading to the visible range. The end is clamped to the last row: with 10 rows
         * and a last visible position of 10, end becomes 9.
         */
        public void loadImage() {
            int start = mSpeciallistView.getFirstVisiblePosition();
            int end = mSpeciallistView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading is locked during fling and touch scroll and resumed for the visible
                // range once the list is idle.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                        DebugUtil.debug("SCROLL_STATE_FLING");
                        syncImageLoader.lock();
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        DebugUtil.debug("SCROLL_STATE_IDLE");
                        loadImage();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.apk_btn: {
                    // The tag set in getView gives the row, which then indexes isSelected, mInfos
                    // and installMap.
                    positions = (Integer) v.getTag();
                    String position_state = isSelected.get(positions);
                    ApkInfo ainfo = mInfos.get(positions);
                    String packages = ainfo.getPackages();
                    /* 安装操作 */
                    if (position_state.equals("运行")) {
                        // A row labelled "运行" sends an uninstall message for its package.
                        MessageControl.unInstallApk(packages, 2);
                    } else if (position_state.equals("安装")) {
                        // Installing needs a logged-in account and a synced TV; otherwise the user
                        // is sent to sync, told to connect, or sent to log in.
                        if (mApp.mIsLogin) {
                            if (mApp.mIsSync) {
                                StringBuilder urlbuffer = new StringBuilder(String.valueOf(serverAddr));
                                urlbuffer.append("/").append(installMap.get(positions));

                                // A package already in the queue from any page makes the click do
                                // nothing.
                                if (mApp.mInstallQueueLists.size() > 0) {
                                    for (int i = 0; i < mApp.mInstallQueueLists.size(); i++) {
                                        Map<String, String> enter = mApp.mInstallQueueLists.get(i);
                                        if (enter.get("pkg_name").equals(packages)) {
                                            return;
                                        }
                                    }
                                }
                                HashMap<String, String> entry = new HashMap<String, String>();
                                // 如果已经有安装，则设置为等待中
                                if (!mApp.mIsExitsInstall) {
                                    MessageControl.installApk(urlbuffer.toString(), 1);
                                    mList.get(positions).getChildAt(0).setVisibility(View.GONE);
                                    mList.get(positions).getChildAt(1).setVisibility(View.VISIBLE);
                                    mApp.mIsExitsInstall = true;
                                    entry.put("state", "Installing");
                                    mApp.mCurInallPageFlag = 1;

                                } else {
                                    ((Button) v).setText("等待中...");
                                    isSelected.put(positions, "等待中...");
                                    entry.put("state", "Waiting");

                                }
                                // page, pkg_name, url, pos and state are the keys mHandler and
                                // getView read back from the queue.
                                entry.put("page", "special");
                                entry.put("pkg_name", packages);
                                entry.put("url", urlbuffer.toString());
                                entry.put("pos", String.valueOf(positions));
                                mApp.mInstallQueueLists.add(entry);
                            } else {
                                if (!mApp.mLoginName.equals("")) {
                                    Intent intent = new Intent();
                                    intent.setClass(Application_SpecialAct.this, SyncTVInfoActivity.class);
                                    intent.putExtra("account", mApp.mLoginName);
                                    Application_SpecialAct.this.startActivity(intent);
                                } else {
                                    Toast.makeText(Application_SpecialAct.this, "请检查是否电视已登录，并保持与手机处于连接状态", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(Application_SpecialAct.this, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Application_SpecialAct.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else if (position_state.equals("远程推送")) {
                        // The push request runs in a background task; on success the row's label
                        // and button text become "推送成功".
                        if (mApp.mIsLogin) {
                            int appid = ainfo.getAppid();
                            // The row is copied here because positions may change with another
                            // click before the task finishes.
                            final int row = positions;
                            // 请求不能在主线程上发出
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return mXmlParserUtil.hasCollectFavoriteApk(appid, mApp.mPassid, mFlag);
                                }

                                @Override
                                protected void onPostExecute(Boolean isPushSuccessful) {
                                    if (isPushSuccessful) {
                                        Toast.makeText(Application_SpecialAct.this, R.string.push_app_successful, Toast.LENGTH_SHORT).show();
                                        isSelected.put(row, "推送成功");
                                        ((Button) v).setText("推送成功");
                                    } else {
                                        Toast.makeText(Application_SpecialAct.this, R.string.push_app_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        } else {
                            Toast.makeText(Application_SpecialAct.this, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Application_SpecialAct.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        // Recorded for both login outcomes of the push branch.
                        MobclickAgent.onEvent(Application_SpecialAct.this, "Butler_Specail_Install");
                    }
                }
                    break;

            }
        }
    }

    /**
     * Handles install results, label updates and install progress from messages with the
     * MyApplication constants below.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos = 0;
            super.handleMessage(msg);
            switch (msg.what) {
                // install result
                case MyApplication.INSTALL_UNINSTALL_RESULT_STATE:
                    if (mOptResult != null) {
                        if (!mList.isEmpty()) {
                            Bundle bundle = msg.getData();
                            mOptResult.format(bundle.getByteArray("resultstatue"));
                            int result = mOptResult.getResultType();
                            if (result == 1) {
                                Map<String, String> entry = mApp.mInstallQueueLists.get(0);
                                if (entry.get("page").equals("special")) {
                                    // A head entry without "pos" falls back to row 0.
                                    pos = entry.get("pos") != null ? Integer.valueOf(entry.get("pos")) : 0;
                                    mAdapter.isSelected.put(pos, "运行");
                                    mList.get(pos).getChildAt(0).setVisibility(View.VISIBLE);
                                    mList.get(pos).getChildAt(1).setVisibility(View.GONE);
                                }
                                mApp.mIsExitsInstall = false;
                                mApp.mCurInallPageFlag = -1;
                                MobclickAgent.onEvent(Application_SpecialAct.this, "Butler_Special_Install_OK");
                                mApp.mPos = 0;
                                // Removes the finished head and starts the next queued install if
                                // any. The next entry's page sets mCurInallPageFlag: 1 for
                                // special, 0 for hot or Recommend, 2 for collection; only special
                                // rows here get their progress bar.
                                if (mApp.mInstallQueueLists.size() > 0) {
                                    mApp.mInstallQueueLists.remove(0);
                                    // Clears the removed map; the local variable is then reused
                                    // for the new head.
                                    entry.clear();
                                    if (mApp.mInstallQueueLists.size() > 0) {
                                        entry = mApp.mInstallQueueLists.get(0);
                                        MessageControl.installApk(entry.get("url"), 1);
                                        mApp.mIsExitsInstall = true;
                                        entry.put("state", "Installing");
                                        DebugUtil.debug(TAG, "---111---");
                                        if (entry.get("page").equals("special")) {
                                            DebugUtil.debug(TAG, "---222---");
                                            pos = Integer.valueOf(entry.get("pos"));
                                            mList.get(pos).getChildAt(0).setVisibility(View.GONE);
                                            mList.get(pos).getChildAt(1).setVisibility(View.VISIBLE);
                                            mApp.mCurInallPageFlag = 1;
                                        } else if (entry.get("page").equals("hot")) {
                                            mApp.mCurInallPageFlag = 0;
                                        } else if (entry.get("page").equals("Recommend")) {
                                            mApp.mCurInallPageFlag = 0;
                                        } else if (entry.get("page").equals("collection")) {
                                            mApp.mCurInallPageFlag = 2;
                                        }
                                    }
                                }
                            } else if (result == 3) {
                                Toast.makeText(Application_SpecialAct.this, "安装失败！", Toast.LENGTH_SHORT).show();
                                Map<String, String> entry = mApp.mInstallQueueLists.get(0);
                                if (entry.get("page").equals("special")) {
                                    pos = entry.get("pos") != null ? Integer.valueOf(entry.get("pos")) : 0;
                                    mAdapter.isSelected.put(pos, "安装");
                                    mList.get(pos).getChildAt(1).setVisibility(View.GONE);
                                    mList.get(pos).getChildAt(0).setVisibility(View.VISIBLE);
                                }
                                mApp.mIsExitsInstall = false;
                                mApp.mCurInallPageFlag = -1;
                                MobclickAgent.onEvent(Application_SpecialAct.this, "Butler_Special_Install_Fail");
                                mApp.mPos = 0;
                                if (mApp.mInstallQueueLists.size() > 0) {
                                    mApp.mInstallQueueLists.remove(0);
                                    entry.clear();
                                    if (mApp.mInstallQueueLists.size() > 0) {
                                        entry = mApp.mInstallQueueLists.get(0);
                                        MessageControl.installApk(entry.get("url"), 1);
                                        mApp.mIsExitsInstall = true;
                                        entry.put("state", "Installing");
                                        if (entry.get("page").equals("special")) {
                                            DebugUtil.debug(TAG, "---222---");
                                            pos = Integer.valueOf(entry.get("pos"));
                                            mList.get(pos).getChildAt(0).setVisibility(View.GONE);
                                            mList.get(pos).getChildAt(1).setVisibility(View.VISIBLE);
                                            mApp.mCurInallPageFlag = 1;
                                        } else if (entry.get("page").equals("hot")) {
                                            mApp.mCurInallPageFlag = 0;
                                        } else if (entry.get("page").equals("Recommend")) {
                                            mApp.mCurInallPageFlag = 0;
                                        } else if (entry.get("page").equals("collection")) {
                                            mApp.mCurInallPageFlag = 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This runs even when no result was applied, so rows always redraw from
                    // isSelected after any install message, once the list is there.
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    DebugUtil.debug("MyProgress", "cccccc");
                    break;

                // update install button text
                case MyApplication.DETAIL_RETURN:
                    // The message carries the row index in arg1 and the new label in obj; the
                    // whole list redraws with it.
                    String update_str = msg.obj.toString();
                    int button_p = msg.arg1;
                    mAdapter.isSelected.put(button_p, update_str);
                    mAdapter.notifyDataSetChanged();
                    break;

                // update install progress
                case MyApplication.UPDATAE_PROGRESS:
                    // isDevConnect may throw a RemoteException, caught below.
                    try {
                        if (mList.size() > 0) {
                            if (mApp.mPos < 100 || mApp.mPos <= 100) {
                                if (MyApplication.multiService.isDevConnect()) {
                                    Map<String, String> entry = new HashMap<String, String>();
                                    if (mApp.mInstallQueueLists.size() > 0) {
                                        entry = mApp.mInstallQueueLists.get(0);
                                    } else {
                                        // This break leaves the switch, so progress with an empty
                                        // queue is ignored.
                                        break;
                                    }
                                    if (!mApp.mInstallQueueLists.isEmpty()) {
                                        // Progress only applies when the head entry came from this
                                        // page.
                                        if (entry.get("page").equals("special")) {
                                            if (mAdapter != null) {
                                                if (mAdapter.isSelected != null) {
                                                    // Every row whose package equals the head entry's
                                                    // package gets the progress value, bounded by the
                                                    // sizes of both packageLists and mList.
                                                    for (int i = 0; i < packageLists.size(); i++) {
                                                        if (i < mList.size()) {
                                                            if (entry.get("pkg_name").equals(packageLists.get(i))) {
                                                                ((MyProgress) mList.get(i).getChildAt(1)).setProgress(mApp.mPos);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_title_layout: {
                finish();
                break;
            }
            case R.id.tvbutler_more: {

                PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(this, MainActivity.class);
                mPopupWindowMenu.show(v);
                mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
                mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
                mPopupWindowMenu.move_layout.setVisibility(View.GONE);

                break;
            }
        }

    }

    /**
     * Searches for devices, logs how long the search took, then shows the close dialog and opens
     * DeviceActivity when devices were found or SetNetActivity when the list is empty.
     */
    class FindingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mApp != null) {
                long t1 = System.currentTimeMillis();
                mApp.searchDevices();
                long t2 = System.currentTimeMillis();
                DebugUtil.debug(TAG, "searchDevices() time = " + (t2 - t1));
            }
            Application_SpecialAct.this.showDialog(CLOSE_ALERTDIALOG);
            if (!MyApplication.m_devList.isEmpty() && MyApplication.m_devList.size() != 0) {
                if (!MyApplication.m_devList.equals("|")) {
                    Intent intent = new Intent();
                    intent.setClass(Application_SpecialAct.this, DeviceActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(Application_SpecialAct.this, SetNetActivity.class);
                startActivity(intent);
            }
            return null;
        }

    }

}
