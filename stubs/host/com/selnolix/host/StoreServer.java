package com.selnolix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's app-store server and its pass sign-in. It reads the catalog data file
 * (apps, topics, home banners, users), keeps favourites and pushes per passid in memory (a pushed
 * app joins the user's favourites), and
 * answers every URLUtils address in the XML that the app's parsers read. It serves the catalog's
 * images and makes each app's .apk from its record.
 */
public class StoreServer {
	private final HttpServer http;
	final String base;
	private final File data;
	private final List<String[]> apps = new ArrayList<String[]>(), topics = new ArrayList<String[]>(),
			homes = new ArrayList<String[]>(), users = new ArrayList<String[]>();
	final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> pushes = new HashMap<String, Set<String>>();

	/** @param base the server address that the app's setting names, such as http://127.0.0.1:18090 */
	public StoreServer(String base, File data) throws IOException {
		this.base = base;
		this.data = data;
		for (String line : Files.readAllLines(new File(data, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			List<String[]> to = f[0].equals("app") ? apps : f[0].equals("topic") ? topics
					: f[0].equals("home") ? homes : f[0].equals("user") ? users : null;
			if (to != null)
				to.add(f);
		}
		URI uri = URI.create(base);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&"))
				q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		byte[] body;
		try {
			body = answer(path, q);
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	byte[] answer(String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/img/")) {
			File f = new File(data, path.substring(1));
			return f.isFile() && !path.contains("..") ? Files.readAllBytes(f.toPath()) : null;
		}
		if (path.startsWith("/apk/")) {
			// A record whose filesize is 0 has no package file.
			String[] app = app("package", path.substring(5, path.length() - 4));
			if (app == null || app[8].equals("0"))
				return null;
			String line = app[3] + " " + app[4] + "\n";
			int size = Integer.parseInt(app[8]);
			return line.repeat(size / line.length() + 1).substring(0, size).getBytes(StandardCharsets.UTF_8);
		}
		String xml;
		switch (path) {
		case "/app/list":
			xml = page(filter(q.get("type").equals("2") ? "hot" : "recommend", 9), q);
			break;
		case "/special/apps":
			xml = page(filter(q.get("specialid"), 10), q);
			break;
		case "/app/info":
			String[] one = app("appid", q.get("appid"));
			xml = one == null ? result("no", "") : records(java.util.Collections.singletonList(one), 1, 1);
			break;
		case "/favorite/list":
			List<String[]> favs = new ArrayList<String[]>();
			for (String id : set(favourites, q.get("passid")))
				favs.add(app("appid", id));
			xml = page(favs, q).replaceFirst("<current>\\d+</current>", "<current>" + favs.size() + "</current>");
			break;
		case "/favorite/save":
			xml = result(known(q) && set(favourites, q.get("passid")).add(q.get("appid")) ? "yes" : "no", "");
			break;
		case "/favorite/cancel":
			boolean removed = known(q) && set(favourites, q.get("passid")).remove(q.get("appid"));
			xml = result(known(q) ? "yes" : "no", "<flag>" + (removed ? "yes" : "no") + "</flag>");
			break;
		case "/app/push":
			// A push of a known app to a known user reaches the user's TV account and adds the app
			// to the user's favourites.
			boolean pushed = known(q);
			if (pushed) {
				set(pushes, q.get("passid")).add(q.get("appid"));
				set(favourites, q.get("passid")).add(q.get("appid"));
			}
			xml = result(pushed ? "yes" : "no", "");
			break;
		case "/home/list":
			StringBuilder sb = new StringBuilder();
			for (String[] h : homes)
				sb.append("<record><billname>").append(h[2]).append("</billname><pic>img/home.png</pic><appid>")
						.append(h[1]).append("</appid><platformid>1</platformid><seat>").append(sb.length())
						.append("</seat></record>");
			xml = header(homes.size(), 1) + sb + "</result>";
			break;
		case "/special/list":
			StringBuilder t = new StringBuilder(header(topics.size(), 1));
			for (String[] s : topics)
				t.append("<record><specialid>").append(s[1]).append("</specialid><specialname>").append(s[2])
						.append("</specialname><description>").append(TvStandIn.xml(s[3])).append("</description><titlepic>img/topic")
						.append(s[1]).append(".png</titlepic><pic>img/topic").append(s[1]).append(".png</pic></record>");
			xml = t + "</result>";
			break;
		case "/pass/login":
			xml = login(q.get("passname"), q.get("passPassword"), q.get("sign"));
			break;
		default:
			return null;
		}
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	static Set<String> set(Map<String, Set<String>> map, String passid) {
		Set<String> set = map.get(passid);
		if (set == null)
			map.put(passid, set = new LinkedHashSet<String>());
		return set;
	}

	String[] app(String by, String value) {
		int field = by.equals("appid") ? 1 : 3;
		for (String[] a : apps)
			if (a[field].equals(value))
				return a;
		return null;
	}

	String[] user(String by, String value) {
		for (String[] u : users)
			if (u[by.equals("name") ? 1 : 3].equals(value))
				return u;
		return null;
	}

	/** A known app and a known passid. */
	boolean known(Map<String, String> q) {
		return app("appid", q.get("appid")) != null && user("passid", q.get("passid")) != null;
	}

	List<String[]> filter(String value, int field) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] a : apps)
			if (field == 9 ? List.of(a[9].split(",")).contains(value) : a[field].equals(value))
				list.add(a);
		return list;
	}

	String header(int total, int current) {
		return "<result><cmd>list</cmd><successful>yes</successful><serveraddr>" + base + "</serveraddr><total>"
				+ total + "</total><current>" + current + "</current>";
	}

	String result(String successful, String more) {
		return "<result><cmd>result</cmd><successful>" + successful + "</successful>" + more + "</result>";
	}

	/** The page asked for by page and pagesize, else the whole list; total counts every match. */
	String page(List<String[]> list, Map<String, String> q) {
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int size = Integer.parseInt(q.getOrDefault("pagesize", String.valueOf(Math.max(1, list.size()))));
		int from = Math.min(list.size(), (page - 1) * size);
		return records(list.subList(from, Math.min(list.size(), from + size)), list.size(), page);
	}

	String records(List<String[]> list, int total, int current) {
		StringBuilder sb = new StringBuilder(header(total, current));
		for (String[] a : list) {
			int id = Integer.parseInt(a[1]);
			sb.append("<record><appid>").append(id).append("</appid><appname>").append(a[2])
					.append("</appname><point>").append(a[5]).append("</point><count>").append(a[6])
					.append("</count><version>").append(a[4]).append("</version><package>").append(a[3])
					.append("</package><titlepic>img/icon").append(id % 2 + 1).append(".png</titlepic>")
					.append("<cutpic><pic>img/shot1.png</pic><pic>img/shot2.png</pic></cutpic><description>")
					.append(TvStandIn.xml(a[13])).append("</description><downloadurl>apk/").append(a[3])
					.append(".apk</downloadurl><filesize>").append(a[8]).append("</filesize><author>").append(a[7])
					.append("</author><price>0</price><type>1</type><create_date>").append(a[11]).append("</create_date>");
			if (!a[12].isEmpty())
				sb.append("<update_date>").append(a[12]).append("</update_date>");
			sb.append("</record>");
		}
		return sb + "</result>";
	}

	/**
	 * Checks the sign (MD5 of the name, the password and the app's key), the name and the password.
	 * Errors: 3003 not registered, 3004 wrong password, 3001 account disabled, 4002 bad sign.
	 */
	String login(String name, String password, String sign) {
		String origin = "passname=" + name + "&passPassword=" + password + "&key=YOUR_SIGN_KEY";
		String[] u = user("name", name);
		int error = !md5(origin).equals(sign) ? 4002 : u == null ? 3003 : !u[2].equals(password) ? 3004
				: u[5].equals("disabled") ? 3001 : 0;
		if (error != 0)
			return result("no", "<errorno>" + error + "</errorno>");
		return result("yes", "<record><passid>" + u[3] + "</passid><name>" + u[1] + "</name><sex>0</sex><sn>" + u[4]
				+ "</sn></record>");
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
