/*
 * Shows the device list held in a static field of MyApplication, one row per TV with its model and
 * IP address. The adapter reads that list on every call, so rows reflect its contents whenever the
 * list redraws. A tap stores the model name in the application, asks the bound service to connect
 * to that IP, and closes the screen.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.service.DeviceInfo;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

/**
 * Lists the TVs that the service found (MyApplication.m_devList). A tap connects to that TV; the
 * service's broadcast then reports the result.
 */
public class DeviceActivity extends Activity {

	private MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_device);
		mApp = (MyApplication) getApplication();
		ListView list = (ListView) findViewById(R.id.list_device);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return MyApplication.m_devList.size();
			}

			@Override
			public Object getItem(int position) {
				return MyApplication.m_devList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are inflated once and reused through convertView.
					convertView = getLayoutInflater().inflate(R.layout.device_item_templete, null);
				}
				DeviceInfo info = MyApplication.m_devList.get(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getModel());
				((TextView) convertView.findViewById(R.id.tv_ip)).setText(info.getIp());
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceInfo info = MyApplication.m_devList.get(position);
				// With no service bound the tap only closes the screen; a RemoteException is
				// printed and the screen still closes.
				if (MyApplication.multiService != null) {
					try {
						// Recorded before the call, so it is set even if the connection later
						// fails.
						mApp.mDeviceName = info.getModel();
						MyApplication.multiService.openDevConnect(info.getIp(), info.getModel());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});
	}
}
