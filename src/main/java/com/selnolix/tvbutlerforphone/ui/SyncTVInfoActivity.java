/*
 * Asks for the password of a given account in a dialog, checks the login with a remote service and
 * records the outcome in the shared application object. The confirm handler builds a signed
 * parameter string, rejects an empty password at once, and otherwise runs verifyLogins in a
 * background task. verifyLogins fetches and parses the XML reply. On success it stores the pass id
 * and serial in the app; on refusal it leaves an error code in errorno. onPostExecute reads that
 * code on the UI thread to pick a toast.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.LoginXMLInfo;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullLoginXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.alertdialog.AlertDialog;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.MD5Util;
import com.selnolix.tvbutlerforphone.utils.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class SyncTVInfoActivity extends Activity {
	private View mLayout;
	private Dialog mDialog;
	private TextView mPopup_account;
	private EditText mPopup_passWord;
	private Button mConfirm, mCancel;
	private MyApplication mApp;
	public String successful = null;
	/**
	 * verifyLogins writes this on the worker thread and onPostExecute reads it. It is reset to 0
	 * on each attempt, and 0 selects the default message when no code came back.
	 */
	private int errorno = 0;
	private String sign = null;
	public String mAccount;
	public int mCurPage;
	/**
	 * Parsed entries of the last reply; only the first is read, and only on success.
	 */
	private List<LoginXMLInfo> mLoginInfos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mApp = (MyApplication) this.getApplication();
		AlertDialog.Builder mPopBuilder = new AlertDialog.Builder(this,
				R.style.Mydialog);
		mAccount = getIntent().getStringExtra("account");
		LayoutInflater inflater = getLayoutInflater();
		mLayout = inflater.inflate(R.layout.popwindow_account_tips_state_one,
				(ViewGroup) findViewById(R.id.sync_layout));
		mPopup_account = (TextView) mLayout.findViewById(R.id.popwindow_account);
		// A missing "account" extra prints as "null" in front of the suffix string.
		mPopup_account.setText(mAccount +
				getResources().getString(R.string.account_tips_msg2));
		mPopup_passWord = (EditText) mLayout
				.findViewById(R.id.popwindow_passWord);
		mConfirm = (Button) mLayout.findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				String passWord = mPopup_passWord.getText().toString().trim();
				String params = "passname=" + mAccount + "&passPassword="
						+ passWord;
				// request signature: MD5 of the parameters plus the shared key
				String key = "YOUR_SIGN_KEY";
				// The signature covers the parameter string with "&key=" and the key appended. It
				// is computed before the empty-password check.
				sign = MD5Util.MD5Encode(params + "&key=" + key, null);
				// The early exit needs a non-null account; a null account with an empty password
				// still goes on to the request.
				if (mAccount != null && passWord.equals("")) {
					mApp.mIsSync = false;
					Toast.makeText(getApplicationContext(), "密码不能为空", 1).show();
				} else {					
					
					// 登录请求不能在主线程上发出
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return verifyLogins(mAccount, passWord, sign);
						}

						@Override
						protected void onPostExecute(Boolean isSync) {
							if (isSync) {
								mApp.mIsLogin = true;
								mApp.mIsSync = true;
								Toast.makeText(getApplicationContext(), "已同步成功", 1).show();
								mDialog.dismiss();
								SyncTVInfoActivity.this.finish();
							}else {
								mApp.mIsSync = false;
								// Each known code gets its own toast. 4002 and 3004 share one
								// toast and also clear the password field for a new try. Any other
								// code, including 0 after a network or parse failure, gets the
								// generic retry message.
								switch (errorno) {
								case 3001:
									Toast.makeText(SyncTVInfoActivity.this,
											"亲，您的账户已停用，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
									break;
								case 4001:
									Toast.makeText(SyncTVInfoActivity.this,
											"亲，用户名输入有误，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
									break;
								case 3005:
									Toast.makeText(SyncTVInfoActivity.this,
											"亲，您超出登录限制啦，请从新输入哦~~~", Toast.LENGTH_SHORT).show();
									break;
								case 3003:
									Toast.makeText(SyncTVInfoActivity.this,
											"亲，您还未注册通行证哦，请先到电视注册在使用哦~~~", Toast.LENGTH_SHORT)
											.show();
									break;
								case 4002:
								case 3004:
									Toast.makeText(SyncTVInfoActivity.this,
											"亲，密码有误哦，请从新输入~~~", Toast.LENGTH_SHORT).show();
									mPopup_passWord.setText("");
									break;
								default:	
									Toast.makeText(SyncTVInfoActivity.this,"亲，网络不稳定，请稍后重试哦~~~",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}.execute();
				}
			}
		});
		mCancel = (Button) mLayout.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				SyncTVInfoActivity.this.finish();
			}
		});
		mPopBuilder.setView(mLayout);
		mDialog = mPopBuilder.create();
		initDialog();

	}

	private void initDialog() {
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
				SyncTVInfoActivity.this.finish();
			}
		});
	}

	private boolean verifyLogins(String passName, String passPassword,
			String sign) {
		String loginURL = URLUtils.getLoginURL(passName, passPassword, sign);
		errorno = 0;
		try {
			String xml = HttpUtil.httpGetData(loginURL);
			if (xml != null) {

				InputStream inStream = new ByteArrayInputStream(xml.getBytes());
				mLoginInfos = PullLoginXMLParser.getLoginResult(inStream);
				// The flag comes from the parser's static result, which the getLoginResult call
				// just above fills in, so these two calls must stay in this order.
				successful = PullLoginXMLParser.result.getSuccesfful();

				// "yes" stores the first entry's pass id and serial in the app. "no" copies the
				// server's error code. Any other value fails with errorno left at 0.
				if (successful.equals("yes")) {
					mApp.mPassid = mLoginInfos.get(0).getPassid();
					mApp.mSnmodel = mLoginInfos.get(0).getSn();
					mApp.mIsSync = true;
					return true;
				} else if (successful.equals("no")) {
					errorno = PullLoginXMLParser.result.getErrorno();
					return false;                                           
				} else
					return false;

			} else {
				return false;
			}

		} catch (Exception e) {
			// This runs on the background thread, so the toast is posted to the UI thread; the
			// method then falls through to return false.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SyncTVInfoActivity.this, R.string.fail_to_getdata, Toast.LENGTH_SHORT)
							.show();
				}
			});
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

}
