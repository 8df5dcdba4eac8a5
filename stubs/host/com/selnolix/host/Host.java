package com.selnolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The host side of a run: starts the app-store server stand-in, the TV stand-ins and the
 * MultiScreenService stand-in, and
 * registers the service with Robolectric as Android would find it (package com.selnolix.service,
 * action com.selnolix.multiservice).
 */
public class Host {
	public final MultiScreenService service;
	public final StoreServer store;

	public Host(Application app) throws IOException {
		service = new MultiScreenService(app);
		store = new StoreServer(app.getString(com.selnolix.tvbutlerforphone.R.string.server_address),
				new File("stubs/host/store"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.selnolix.multiservice").setPackage("com.selnolix.service"),
				new ComponentName("com.selnolix.service", "com.selnolix.service.MultiScreenService"), service);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.selnolix.service";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The phone's storage is mounted and reports the free space of the disk that holds it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
	}

	public void stop() {
		service.stop();
		store.stop();
	}

	/** A TV at ip; its updates come from the store server unless its settings name another. */
	public TvStandIn addTv(String ip, File folder) throws IOException {
		TvStandIn tv = new TvStandIn(ip, folder);
		if (!tv.settings.containsKey("store"))
			tv.settings.setProperty("store", store.base);
		service.addTv(tv);
		return tv;
	}

	/** Makes a TV folder: its settings and one storage root. */
	public static File tvFolder(File dir, String name, String platform, String pass) throws IOException {
		new File(dir, "sda1").mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "tv.properties")),
				StandardCharsets.UTF_8)) {
			w.write("name=" + name + "\nplatform=" + platform + "\npass=" + pass + "\nversion=2\n");
		}
		return dir;
	}
}
