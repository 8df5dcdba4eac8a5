/*
 * Shows a four-row drop-down menu for the file screen and turns each tap into an activity launch.
 * The constructor builds the popup and inflates its layout once. show() then binds that view and
 * its listeners and places the popup. The refresh, copy and move rows cast the stored context to
 * ManageFileActivity, so the menu must be built from that activity. The home row starts whatever
 * class was passed in or set later.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

public class PopupWindowMenu implements OnClickListener{

	private Context mContext = null;
	private  PopupWindow mPopupWindow = null;
	/**
	 * Target of the home row; setmClass can replace it before the next tap.
	 */
	private Class  mClass;
	View view=null;
	public RelativeLayout refresh_layout, copy_layout, move_layout, home_layout;
	
	public PopupWindowMenu(final Context context,Class cl) {
		mClass = cl;
		mContext = context;
		
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(context);

		view = inflater.inflate(R.layout.file_controller_more_menu, null);

		// A focusable popup with a background can be closed by the back key or a touch outside it;
		// the empty BitmapDrawable serves as that background.
		mPopupWindow.setFocusable(true);	
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	

	private void initView(View view) {
		mPopupWindow.setContentView(view);
		refresh_layout = (RelativeLayout) view.findViewById(R.id.refresh_layout);
		refresh_layout.setOnClickListener(this);
		copy_layout = (RelativeLayout) view.findViewById(R.id.copy_layout);
		copy_layout.setOnClickListener(this);
		move_layout = (RelativeLayout) view.findViewById(R.id.move_layout);
		move_layout.setOnClickListener(this);
		home_layout = (RelativeLayout) view.findViewById(R.id.home_layout);
		home_layout.setOnClickListener(this);
	}

	public void show(View v) {
		// Binding runs on every show, so the same inflated view gets its content and listeners set
		// again each time.
		initView(view);
        // Placed at the top right of v's window, with no horizontal offset and 100 pixels down.
        mPopupWindow.showAtLocation(v,
                Gravity.TOP | Gravity.RIGHT, 0, 100);
        mPopupWindow.update();
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_layout:

			((ManageFileActivity) mContext).mApp.mFileHandler.sendEmptyMessage(MyApplication.REFRESH_DATA);
			// After the app's file handler is asked to reload data, the current activity's own
			// class is started again, so a new screen shows the result.
			Intent it_refresh = new Intent(mContext, mContext.getClass());
			mContext.startActivity(it_refresh);
			mPopupWindow.dismiss();
			break;
		case R.id.copy_layout:
			
			Intent it_copy = new Intent(mContext, DataToActivity.class);
			it_copy.putExtra("page", ((ManageFileActivity) mContext).mCurrentPage);
			// model 0 marks a copy; the move row below sends 1 with the same page.
			it_copy.putExtra("model", 0);
			mContext.startActivity(it_copy);
			mPopupWindow.dismiss();
			break;
	    case R.id.move_layout:

			Intent it_move = new Intent(mContext, DataToActivity.class);
			it_move.putExtra("page", ((ManageFileActivity) mContext).mCurrentPage);
			it_move.putExtra("model", 1);
			mContext.startActivity(it_move);
			mPopupWindow.dismiss();
			break;
		case R.id.home_layout:

			Intent it_home = new Intent(mContext, mClass);
			mContext.startActivity(it_home);
			mPopupWindow.dismiss();
			break;
	
		}
	}
	
    public Class getmClass() {
		return mClass;
	}

	public void setmClass(Class mClass) {
		this.mClass = mClass;
	}
	

	public Context getmContext() {
		return mContext;
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
