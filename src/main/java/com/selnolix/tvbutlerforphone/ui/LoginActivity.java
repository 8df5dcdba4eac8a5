/*
 * Collects a user name and password, signs them with an MD5 digest, checks them against a server
 * on a background task, and reports the outcome with toasts. Saved accounts live in the "tvButler"
 * preferences under the key "users" as entries joined by ";", each holding a URI-encoded name, a
 * password, a remember flag and an auto-login flag separated by "/". On start the saved entries
 * are read into mUserInfo to fill the account drop-down, with the last entry preselected. A
 * successful login moves that account to the end of the list and writes the whole list back.
 * verifyLogins leaves the server's error code in errorno, which onPostExecute reads to choose the
 * message.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.LoginXMLInfo;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullLoginXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.UserInfo;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.MD5Util;
import com.selnolix.tvbutlerforphone.utils.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";

	/**
	 * Static so the anonymous AsyncTask can read them; each click overwrites them before the task
	 * starts.
	 */
	private static String passName = null;
	private static String passWord = null;
	private static boolean mIsRememberPWD = false;
	private static boolean mIsLoginAuto = false;
	private static String sign = null;
	public static String passid = null;
	public static String LoginUid = null;
	public static String headpic = null;

	private AutoCompleteTextView manager_accout;// 用户名
	private EditText manager_password;// 密码
	private Button btn_login;// 登入
	/**
	 * Parsed login records; only the first one is read, for passid and sn.
	 */
	private List<LoginXMLInfo> infos = null;
	private String successful = null;
	/**
	 * Cleared at the start of each verifyLogins call; a value of 0 or an unlisted code ends in the
	 * network message in onPostExecute.
	 */
	private int errorno = 0;
	private SharedPreferences myPreferences = null;
	private SharedPreferences.Editor editor;
	/**
	 * Kept in login order: checkUser appends the newest login at the end, and getLastUserInfo
	 * preselects that last entry.
	 */
	private List<UserInfo> mUserInfo = null;
	private MyApplication mApp = null;
	private List<String> mSnmodelLists = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.login_act);
		mApp = (MyApplication) getApplication();
		initView();
		initCtrl();
	}

	// 初始化控件
	private void initView() {
		manager_accout = (AutoCompleteTextView) findViewById(R.id.manager_accout);
		manager_password = (EditText) findViewById(R.id.manager_password);
		btn_login = (Button) findViewById(R.id.btn_login);

		mUserInfo = new ArrayList<UserInfo>();
		myPreferences = getSharedPreferences("tvButler", Context.MODE_APPEND);
		editor = myPreferences.edit();
	}

	// 初始化控件状态
	private void initCtrl() {
		btn_login.setOnClickListener(this);
		getLastUserInfo();
	}

	// 获取用户信息
	public void getLastUserInfo() {
		// Appends to the list that initView created, so initView must run first; calling this
		// twice would duplicate every entry.
		getSharePMembers();
		if (mUserInfo != null && mUserInfo.size() > 0) {
			String[] accountArr = new String[mUserInfo.size()];
			for (int i = 0; i < mUserInfo.size(); i++) {
				accountArr[i] = mUserInfo.get(i).getUserName();
			}
			ArrayAdapter<String> arrayAdatper = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, accountArr);
			manager_accout.setAdapter(arrayAdatper);
			// The most recent successful login, because checkUser always appends.
			UserInfo userinfo = mUserInfo.get(mUserInfo.size() - 1);
			if (userinfo != null) {
				String test = userinfo.getUserName();
				manager_accout.setText(test);
			}
		} else {
			manager_accout.setText("");
			manager_password.setText("");
		}
	}

	// 获取存储的用户信息
	public void getSharePMembers() {
		String infos = myPreferences.getString("users", "");
		if (infos != "") {
			// Without ";" there is only one entry. Each entry must split into four fields:
			// "bob//false/false" gives ["bob", "", "false", "false"], because split keeps inner
			// empty strings, so an unsaved password decodes to "".
			if (infos.contains(";")) {
				String[] users = infos.split(";");
				for (String userEntry : users) {
					UserInfo userInfo = new UserInfo();
					String[] user = userEntry.split("/");
					userInfo.setUserName(Uri.decode(user[0]));
					userInfo.setUserPassWord(Uri.decode(user[1]));
					// new Boolean(String) is true only for "true", ignoring case; any other text
					// gives false.
					userInfo.setIsRememberPW(new Boolean(user[2]));
					userInfo.setIsLoginAuto(new Boolean(user[3]));
					mUserInfo.add(userInfo);
				}
			} else {
				UserInfo userInfo = new UserInfo();
				String[] user = infos.split("/");
				userInfo.setUserName(Uri.decode(user[0]));
				userInfo.setUserPassWord(Uri.decode(user[1]));
				userInfo.setIsRememberPW(new Boolean(user[2]));
				userInfo.setIsLoginAuto(new Boolean(user[3]));
				mUserInfo.add(userInfo);
			}
		}
	}

	// 更新登陆用户信息
	public void saveSPMember(String memberName, String memberPwd, Boolean rememberPwd, Boolean LoginAuto) {
		// Updates mUserInfo first so the saved string puts this account last.
		checkUser(memberName, memberPwd, rememberPwd, LoginAuto);
		String userinfos = "";
		for (UserInfo user : mUserInfo) {
			// 各项编码后再以"/"和";"拼接；未选记住密码时不存密码
			String name = Uri.encode(user.getUserName());
			// The password is written only when its remember flag is set; otherwise the field is
			// left empty but the "/" separators remain.
			String pwd = user.getIsRememberPW() ? Uri.encode(user.getUserPassWord()) : "";
			String rememberPW = new Boolean(user.getIsRememberPW()).toString();
			String LoginA = new Boolean(user.getIsLoginAuto()).toString();
			// Uri.encode escapes "/" and ";", so a name such as "a/b" is stored as "a%2Fb" and
			// cannot break the separators.
			String userinfo = name + "/" + pwd + "/" + rememberPW + "/" + LoginA;
			// Only the first entry is written without a leading ";".
			if (userinfos == "") {
				userinfos = userinfo;
			} else {
				userinfos = userinfos + ";" + userinfo;
			}
		}
		editor.putString("users", userinfos);
		// commit writes synchronously, so the list is on disk before finish() runs.
		editor.commit();
	}

	// 检查用户是否已经记录
	public void checkUser(String userName, String userPwd, Boolean isRememberPW, Boolean isLoginA) {
		if (mUserInfo != null) {
			if (mUserInfo.size() > 0) {
				for (int i = 0; i < mUserInfo.size(); i++) {
					// Removes only the first match and stops there; because every save goes
					// through here, a name appears at most once.
					if (mUserInfo.get(i).getUserName().equals(userName)) {
						mUserInfo.remove(i);
						break;
					}
				}
			}
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(userName);
			userInfo.setUserPassWord(userPwd);
			userInfo.setIsRememberPW(isRememberPW);
			userInfo.setIsLoginAuto(isLoginA);
			mUserInfo.add(userInfo);
		}

	}

	// 鼠标点击事件的处理逻辑
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 当用户点击登陆按钮时
			// Both fields are trimmed, so input that is only spaces counts as empty.
			passName = manager_accout.getText().toString().trim();
			passWord = manager_password.getText().toString().trim();
			if (passName.equals("") || passWord.equals("")) {
				Toast.makeText(LoginActivity.this, "亲，用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// 拿到用户名和密码，计算sign值，进行判断用户是否存在
				String origin = "passname=" + passName + "&passPassword=" + passWord;
				sign = MD5Util.MD5Encode(origin + "&key=" + "YOUR_SIGN_KEY", null);
				// 登录请求不能在主线程上发出
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return verifyLogins(passName, passWord, sign);
					}

					@Override
					protected void onPostExecute(Boolean isLogin) {
						if (isLogin) {
							mApp.mIsLogin = true;
							mApp.mCurrLoginName = passName;
							MyApplication app = (MyApplication) getApplication();
							// Notifies the main handler so other screens can pick up the new login
							// name from the application object.
							app.mMainHandler.sendEmptyMessage(MyApplication.GET_LOGIN_NAME);
							saveSPMember(passName, passWord, mIsRememberPWD, mIsLoginAuto);
							Toast.makeText(LoginActivity.this, "亲，您已登录成功！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							mApp.mIsLogin = false;
							// Codes 3001, 4001 and 3005 only show a toast; 3004 and 4002 also
							// clear the password; 3003 breaks out to the not-registered message
							// below, which clears both fields; any other code, including 0 from a
							// failed request, shows the network message.
							switch (errorno) {
							case 3001:
								Toast.makeText(LoginActivity.this, "亲，您的账户已停用，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
								return;
							case 4001:
								Toast.makeText(LoginActivity.this, "亲，用户名输入有误，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
								return;
							case 3005:
								Toast.makeText(LoginActivity.this, "亲，您超出登录限制啦，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
								return;
							case 3003:
								break;
							case 3004:
							case 4002:
								Toast.makeText(LoginActivity.this, "亲，密码有误哦，请从新输入~~~", Toast.LENGTH_SHORT).show();
								manager_password.setText("");
								return;
							default:
								Toast.makeText(LoginActivity.this, "亲，网络不稳定，请稍后重试哦~~~", Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(LoginActivity.this, "亲，您还未注册通行证哦，请先到电视注册在使用哦~~~", Toast.LENGTH_SHORT).show();
							manager_accout.setText("");
							manager_password.setText("");
						}
					}
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送登录请求，解析返回的XML做登录验证。
	 * 
	 * @param passName
	 * @param passWord
	 * @param sign
	 * @return 登录成功返回true，否则返回false；失败时错误码记录在errorno中
	 */
	public boolean verifyLogins(String passName, String passWord, String sign) {
		boolean isLogintrue = false;
		// Reset so that a request failing before the parse does not leave an earlier code behind.
		errorno = 0;
		String address = URLUtils.getLoginURL(passName, passWord, sign);// 拼接URL地址
		DebugUtil.debug(TAG, address);
		try {
			String data = HttpUtil.httpGetData(address);
			if (data != null) {
				// getBytes uses the platform's default charset to turn the response back into
				// bytes for the parser.
				InputStream inStream = new ByteArrayInputStream(data.getBytes());
				infos = PullLoginXMLParser.getLoginResult(inStream);

				// Reads the parser's static result, which getLoginResult fills, so it must come
				// after that call.
				successful = PullLoginXMLParser.result.getSuccesfful();
				// Any value other than "yes" or "no" falls through and returns false with errorno
				// still 0.
				if (successful.equals("yes")) {
					isLogintrue = true;
					mApp.mPassid = infos.get(0).getPassid();
					mApp.mSnmodel = infos.get(0).getSn();
					return isLogintrue;
				} else if (successful.equals("no")) {
					isLogintrue = false;
					errorno = PullLoginXMLParser.result.getErrorno();
					return isLogintrue;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isLogintrue;

	}

}
