package com.selnolix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TV (a device): it answers the packets that the phone app sends through the
 * MultiScreenService. Its storage is the folder given at start: each subfolder is a storage root.
 * Its settings are tv.properties in that folder (name, platform, pass). Every answer is computed
 * from the folder and the settings. Packets are handled one at a time on the TV's own thread.
 * The TV path /mnt/ROOT/x is the file ROOT/x in the folder. It serves its storage over HTTP on
 * port 8086 of its own loopback address. Its installed apps are apps.txt in the folder, a line
 * "package|version" each; an APK's package is its file name. The app it runs is running.txt.
 * Its updates come from the store whose address is the setting "store".
 */
public class TvStandIn {
	public interface Link {
		void reply(byte[] packet);
	}

	final String ip;
	final File folder;
	final Properties settings = new Properties();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "tv");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;
	private Link link;
	/** Parts of an upload or download request until its last part (flag 0). */
	private final StringBuilder pending = new StringBuilder();
	/** The originals of the last download asked as a move, deleted on MOVETO. */
	private final List<File> moved = new ArrayList<File>();

	public TvStandIn(String ip, File folder) throws IOException {
		this.ip = ip;
		this.folder = folder;
		try (InputStream in = new FileInputStream(new File(folder, "tv.properties"))) {
			settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress(ip, 8086), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Stops serving its storage on port 8086. */
	public void stop() {
		http.stop(0);
	}

	/** The file behind a TV path, or null outside its storage. */
	File file(String tvPath) {
		if (!tvPath.startsWith("/mnt/") || tvPath.contains(".."))
			return null;
		return new File(folder, tvPath.substring(5));
	}

	String tvPath(File f) {
		return "/mnt" + f.getAbsolutePath().substring(folder.getAbsolutePath().length());
	}

	/** HEAD gives the length; GET honours a byte range. */
	void serve(HttpExchange ex) throws IOException {
		String list = ex.getRequestURI().getPath().equals(POST_XML) ? postXml()
				: ex.getRequestURI().getPath().equals("/" + APK_LIST) ? apkList() : null;
		if (list != null) {
			byte[] body = list.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			return;
		}
		File f = file(ex.getRequestURI().getPath());
		if (f == null || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long len = f.length(), start = 0, end = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-");
			start = Long.parseLong(r[0]);
			if (r.length > 1 && !r[1].isEmpty())
				end = Math.min(end, Long.parseLong(r[1]));
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			long remain = end - start + 1;
			int n;
			while (remain > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, remain))) > 0) {
				out.write(buf, 0, n);
				remain -= n;
			}
		}
	}

	public String name() {
		return settings.getProperty("name");
	}

	public String version() {
		return settings.getProperty("version", "1");
	}

	void connect(Link link) {
		this.link = link;
	}

	void disconnect() {
		this.link = null;
	}

	boolean connected() {
		return link != null;
	}

	/** A packet from the phone, handled on the TV's thread. */
	void receive(final byte[] packet) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					handle(ByteBuffer.wrap(packet));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void handle(ByteBuffer in) throws Exception {
		int len = in.getShort() & 0xFFFF;
		int type = in.getShort() & 0xFFFF;
		if (type == 0x3003) {
			byte[] platform = settings.getProperty("platform", "").getBytes(StandardCharsets.UTF_8);
			send(ByteBuffer.allocate(4 + platform.length).putShort((short) platform.length)
					.putShort((short) 0x4203).put(platform).array());
			return;
		}
		int cmd = in.getShort() & 0xFFFF;
		byte[] body = new byte[len - 2];
		in.get(body);
		switch (cmd) {
		case 0x500E:
			sendText(20495, name() + "&" + folder.getUsableSpace() / 1024 + " kB&" + installedCount());
			break;
		case 0x5003:
			sendText(20484, settings.getProperty("pass", ""));
			break;
		case 0x5005:
			fileList(new String(body, StandardCharsets.UTF_8));
			break;
		case 20487:
			sendText(20496, String.valueOf(fileCommand(ByteBuffer.wrap(body).getInt(),
					new String(body, 4, body.length - 4, StandardCharsets.UTF_8))));
			break;
		case 0x5008:
			upload(ByteBuffer.wrap(body).getInt(), ByteBuffer.wrap(body).getInt(4),
					new String(body, 8, body.length - 8, StandardCharsets.UTF_8));
			break;
		case 0x5011:
			download(ByteBuffer.wrap(body).getInt(), ByteBuffer.wrap(body).getInt(4),
					new String(body, 8, body.length - 8, StandardCharsets.UTF_8));
			break;
		case 0x5001:
			int list = ByteBuffer.wrap(body).getInt();
			sendText(20482, list == 1 ? updates() : list == 2 ? APK_LIST : installedList(), list);
			break;
		case 0x500A:
			install(ByteBuffer.wrap(body).getInt(), new String(body, 4, body.length - 4, StandardCharsets.UTF_8));
			break;
		case 0x500B:
			String pkg = new String(body, 4, body.length - 4, StandardCharsets.UTF_8);
			if (ByteBuffer.wrap(body).getInt() == 2) {
				if (installed().containsKey(pkg))
					Files.write(new File(folder, "running.txt").toPath(), pkg.getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> apps = installed();
				boolean removed = apps.remove(pkg) != null;
				if (removed)
					save(apps);
				sendText(20492, pkg, removed ? 2 : 4);
			}
			break;
		case 20498:
			if (ByteBuffer.wrap(body).getInt() == 1 && ByteBuffer.wrap(body).getInt(4) == 1)
				for (File f : moved)
					delete(f);
			moved.clear();
			break;
		default:
			System.out.println("TV " + ip + ": no answer to command " + cmd);
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Sends entries as packets of cmd, each under 32 KB; the int before the XML is 1 while more follow. */
	void sendParts(int cmd, List<String> entries, int... extra) {
		List<String> part = new ArrayList<String>();
		int size = 0;
		for (int i = 0; i <= entries.size(); i++) {
			String e = i < entries.size() ? entries.get(i) : null;
			if (e == null || size + e.length() * 3 > 30000) {
				int[] ints = new int[1 + extra.length];
				ints[0] = e == null ? 0 : 1;
				System.arraycopy(extra, 0, ints, 1, extra.length);
				sendText(cmd, "<list>" + String.join("", part) + "</list>", ints);
				part.clear();
				size = 0;
			}
			if (e != null) {
				part.add(e);
				size += e.length() * 3;
			}
		}
	}

	/** An empty path or /mnt lists the storage roots (dirType 0); a folder lists its items. */
	void fileList(String path) {
		boolean roots = path.isEmpty() || path.equals("/mnt");
		File dir = roots ? folder : file(path);
		List<String> entries = new ArrayList<String>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (roots && !f.isDirectory())
					continue;
				String type = f.isDirectory() ? "folder" : "file";
				entries.add("<" + type + "><name>" + xml(f.getName()) + "</name><path>" + xml(tvPath(f))
						+ "</path></" + type + ">");
			}
		}
		sendParts(20486, entries, roots ? 0 : 1);
	}

	/** 1 mkdir, 2 rename old&newName, 3 delete p##p##, 4 move and 5 copy p##p##&dest. */
	boolean fileCommand(int cmd, String arg) throws IOException {
		int amp = arg.lastIndexOf('&');
		switch (cmd) {
		case 1:
			File dir = file(arg);
			return dir != null && dir.mkdir();
		case 2:
			File old = file(arg.substring(0, amp));
			return old != null && old.exists() && old.renameTo(new File(old.getParentFile(), arg.substring(amp + 1)));
		case 3:
			boolean ok = true;
			for (String p : arg.split("##"))
				ok &= file(p) != null && file(p).exists() && delete(file(p));
			return ok;
		case 4:
		case 5:
			File dest = file(arg.substring(amp + 1));
			if (dest == null || !dest.isDirectory())
				return false;
			for (String p : arg.substring(0, amp).split("##")) {
				File src = file(p);
				if (src == null || !src.exists())
					return false;
				File to = new File(dest, src.getName());
				if (to.getAbsolutePath().startsWith(src.getAbsolutePath() + "/") || to.equals(src))
					return false;
				if (cmd == 4)
					Files.move(src.toPath(), to.toPath());
				else
					copy(src, to);
			}
			return true;
		}
		return false;
	}

	static void copy(File src, File to) throws IOException {
		if (src.isDirectory()) {
			to.mkdirs();
			for (File f : src.listFiles())
				copy(f, new File(to, f.getName()));
		} else {
			Files.copy(src.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static boolean delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		return f.delete();
	}

	private static final Pattern FOLDER = Pattern.compile("<folder>(.*?)</folder>");
	private static final Pattern UPLOAD_FILE = Pattern.compile(
			"< file><loadpath>(.*?)</loadpath><savepath>(.*?)</savepath>< /file>");
	private static final Pattern DOWNLOAD_FILE = Pattern.compile("< file>(.*?)< /file>");

	/**
	 * The phone's upload list, as the phone writes it; each file is fetched from its loadpath with
	 * the host set to 127.0.0.1. Answers 20496, then 20499 after a move.
	 */
	void upload(int flag, int model, String list) throws Exception {
		pending.append(list);
		if (flag != 0)
			return;
		String all = pending.toString();
		pending.setLength(0);
		Matcher dest = Pattern.compile("<destpath>(.*?)</destpath>").matcher(all);
		File to = dest.find() ? file(dest.group(1)) : null;
		boolean ok = to != null && to.isDirectory();
		for (Matcher m = FOLDER.matcher(all); ok && m.find();)
			new File(to, m.group(1)).mkdirs();
		for (Matcher m = UPLOAD_FILE.matcher(all); ok && m.find();) {
			String path = m.group(1).substring(m.group(1).indexOf(":8085") + 5);
			URL url = new URL(new URI("http", null, "127.0.0.1", 8085, path, null, null).toASCIIString());
			try (InputStream in = url.openStream()) {
				Files.copy(in, new File(to, m.group(2)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				ok = false;
			}
		}
		sendText(20496, String.valueOf(ok));
		if (ok && model == 1)
			sendText(20499, "");
	}

	/** Lists the folders and files under the asked paths for the phone to fetch from port 8086. */
	void download(int model, int flag, String list) {
		pending.append(list);
		if (flag != 0)
			return;
		String all = pending.toString();
		pending.setLength(0);
		moved.clear();
		List<String> entries = new ArrayList<String>();
		for (Matcher m = FOLDER.matcher(all); m.find();)
			downloadEntries(file(m.group(1)), "", entries, model);
		for (Matcher m = DOWNLOAD_FILE.matcher(all); m.find();)
			downloadEntries(file(m.group(1)), "", entries, model);
		sendParts(20489, entries);
	}

	void downloadEntries(File f, String parent, List<String> entries, int model) {
		if (f == null || !f.exists())
			return;
		String save = parent + "/" + f.getName();
		if (parent.isEmpty() && model == 1)
			moved.add(f);
		if (f.isDirectory()) {
			entries.add("<folder><loadpath>" + xml(tvPath(f)) + "</loadpath><savepath>" + xml(save)
					+ "</savepath></folder>");
			for (File c : f.listFiles())
				downloadEntries(c, save, entries, model);
		} else {
			entries.add("<file><loadfilepath>" + xml(tvPath(f)) + "</loadfilepath><savefilepath>" + xml(save)
					+ "</savefilepath></file>");
		}
	}

	int installedCount() throws IOException {
		return installed().size();
	}

	static final String POST_XML = "/data/data/com.selnolix.tvbutlerfortv/files/post.xml";
	static final String APK_LIST = "data/apks.xml";

	Map<String, String> installed() throws IOException {
		Map<String, String> apps = new TreeMap<String, String>();
		File f = new File(folder, "apps.txt");
		if (f.exists())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (line.contains("|"))
					apps.put(line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1));
		return apps;
	}

	void save(Map<String, String> apps) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : apps.entrySet())
			sb.append(e.getKey()).append('|').append(e.getValue()).append('\n');
		Files.write(new File(folder, "apps.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	String postXml() throws IOException {
		StringBuilder sb = new StringBuilder("<apps>");
		for (Map.Entry<String, String> e : installed().entrySet())
			sb.append("<app><pkgname>").append(e.getKey()).append("</pkgname><version>").append(e.getValue())
					.append("</version><versioncode>1</versioncode></app>");
		return sb + "</apps>";
	}

	static String apk(String pkg, String name, long size, String version, String link, String icon, boolean installed,
			String path) {
		return "<apk><id>" + pkg + "</id><pkgName>" + pkg + "</pkgName><displayName>" + xml(name)
				+ "</displayName><pkgSize>" + size + "</pkgSize><versionCode>1</versionCode><versionName>" + version
				+ "</versionName><link>" + xml(link) + "</link><iconLink>" + xml(icon) + "</iconLink><installStatus>"
				+ installed + "</installStatus><apkpath>" + xml(path) + "</apkpath></apk>";
	}

	/** Type 3: the installed apps. */
	String installedList() throws IOException {
		StringBuilder sb = new StringBuilder("<apks>");
		for (Map.Entry<String, String> e : installed().entrySet())
			sb.append(apk(e.getKey(), e.getKey(), 0, e.getValue(), "", "", true, ""));
		return sb + "</apks>";
	}

	/** Type 2's file: the .apk files in the TV's storage. */
	String apkList() throws IOException {
		List<File> found = new ArrayList<File>();
		findApks(folder, found);
		Map<String, String> apps = installed();
		StringBuilder sb = new StringBuilder("<apks>");
		for (File f : found) {
			String pkg = f.getName().substring(0, f.getName().length() - 4);
			sb.append(apk(pkg, "", f.length(), "1.0", "", "", apps.containsKey(pkg), tvPath(f)));
		}
		return sb + "</apks>";
	}

	static void findApks(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory())
					findApks(f, found);
				else if (f.getName().endsWith(".apk"))
					found.add(f);
	}

	/** The store's versions by package, from its recommended and hot lists. */
	Map<String, String[]> storeApps() {
		Map<String, String[]> apps = new HashMap<String, String[]>();
		String store = settings.getProperty("store");
		for (int type = 1; store != null && type <= 2; type++) {
			try (InputStream in = new URL(store + "/app/list?type=" + type + "&page=1&pagesize=1000").openStream()) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("<appname>(.*?)</appname>.*?<version>(.*?)</version><package>(.*?)</package>"
						+ "<titlepic>(.*?)</titlepic>.*?<downloadurl>(.*?)</downloadurl>").matcher(xml);
				while (m.find())
					apps.put(m.group(3), new String[] { m.group(1), m.group(2), store + "/" + m.group(4),
							store + "/" + m.group(5) });
			} catch (IOException e) {
				System.out.println("TV " + ip + ": no store: " + e);
			}
		}
		return apps;
	}

	/** Type 1: the installed apps whose version differs from the store's. */
	String updates() throws IOException {
		Map<String, String[]> store = storeApps();
		StringBuilder sb = new StringBuilder("<apks>");
		for (Map.Entry<String, String> e : installed().entrySet()) {
			String[] s = store.get(e.getKey());
			if (s != null && !s[1].equals(e.getValue()))
				sb.append(apk(e.getKey(), s[0], 0, s[1], s[3], s[2], true, ""));
		}
		return sb + "</apks>";
	}

	/**
	 * Type 1 fetches the URL with 20493 progress; type 2 takes an .apk from its storage. Either
	 * answers 20492 with 1, or 3 on failure.
	 */
	void install(int type, String from) throws IOException {
		String name = from.substring(from.lastIndexOf('/') + 1);
		boolean ok = name.endsWith(".apk");
		if (ok && type == 1) {
			try {
				URLConnection conn = new URL(from).openConnection();
				long total = Math.max(1, conn.getContentLengthLong()), done = 0;
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[total > 40960 ? (int) (total / 4) : 8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						done += n;
						sendText(20493, name, (int) (done * 100 / total));
					}
				}
			} catch (IOException e) {
				ok = false;
			}
		} else if (ok) {
			File f = file(from);
			ok = f != null && f.isFile();
		}
		String pkg = ok ? name.substring(0, name.length() - 4) : name;
		if (ok) {
			Map<String, String> apps = installed();
			String[] store = storeApps().get(pkg);
			apps.put(pkg, store != null ? store[1] : "1.0");
			save(apps);
		}
		sendText(20492, pkg, ok ? 1 : 3);
	}

	void sendText(int cmd, String text, int... ints) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(6 + 4 * ints.length + body.length);
		b.putShort((short) (b.capacity() - 4)).putShort((short) 0x5000).putShort((short) cmd);
		for (int i : ints)
			b.putInt(i);
		send(b.put(body).array());
	}

	void send(byte[] packet) {
		Link l = link;
		if (l != null)
			l.reply(packet);
	}
}
