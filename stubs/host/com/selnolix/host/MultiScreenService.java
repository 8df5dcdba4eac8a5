package com.selnolix.host;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.selnolix.service.IMultiService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the companion MultiScreenService (package com.selnolix.service): it finds the TV
 * stand-ins it is given, connects to one, hands the phone's packets to it and broadcasts the TV's
 * replies and the connection state as the real service does. It serves the phone's storage over
 * HTTP on 127.0.0.1:8085, where the TV fetches the phone's uploads.
 */
public class MultiScreenService extends IMultiService.Stub {
	public static final String CONNECT_ACTION = "andriod.tcp.connect.ack";
	public static final String STATE_ACTION = "andriod.tv.state.ack";

	private final Context context;
	private final List<TvStandIn> tvs = new ArrayList<TvStandIn>();
	private TvStandIn current;
	private String ip, name;
	private final HttpServer http;

	public MultiScreenService(Context context) throws IOException {
		this.context = context;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
		for (TvStandIn tv : tvs)
			tv.stop();
	}

	/** A file of the phone's storage, by its absolute path. */
	void serve(HttpExchange ex) throws IOException {
		File f = new File(ex.getRequestURI().getPath());
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		if (!f.getAbsolutePath().startsWith(root) || f.getPath().contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		}
		ex.close();
	}

	public void addTv(TvStandIn tv) {
		tvs.add(tv);
	}

	private void broadcastState(String state) {
		context.sendBroadcast(new Intent(CONNECT_ACTION).putExtra("connect_ack", state));
	}

	/** The TV went away: the link is lost. */
	public void lose(TvStandIn tv) {
		if (tv == current) {
			tv.disconnect();
			current = null;
			broadcastState("CONNECT EXCEPTION");
		}
	}

	@Override
	public boolean isDevConnect() {
		return current != null;
	}

	@Override
	public void sendCtrCmd(byte[] data) {
		if (current != null)
			current.receive(data);
	}

	@Override
	public String getConnSvrIP() {
		return ip;
	}

	@Override
	public String getConnSvrName() {
		return name;
	}

	@Override
	public void closeDevConnect() {
		if (current != null) {
			current.disconnect();
			current = null;
			broadcastState("CONNECT CLOSE");
		}
	}

	@Override
	public String getListenDevice() {
		StringBuilder sb = new StringBuilder("|");
		for (TvStandIn tv : tvs)
			sb.append(tv.ip).append("&-&-&-&").append(tv.version()).append("&767&").append(tv.name()).append('|');
		return sb.toString();
	}

	@Override
	public void openDevConnect(String ip, String name) {
		if (current != null)
			current.disconnect();
		current = null;
		this.ip = ip;
		this.name = name;
		for (final TvStandIn tv : tvs) {
			if (tv.ip.equals(ip)) {
				current = tv;
				tv.connect(new TvStandIn.Link() {
					public void reply(byte[] packet) {
						context.sendBroadcast(new Intent(STATE_ACTION).putExtra("state_ack", packet));
					}
				});
			}
		}
		broadcastState(current != null ? "CONNECT SUCCESS" : "CONNECT FAILED");
	}
}
