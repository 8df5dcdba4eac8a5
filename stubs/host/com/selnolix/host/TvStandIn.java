package com.selnolix.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the TV (a device): it answers the packets that the phone app sends through the
 * MultiScreenService. Its storage is the folder given at start: each subfolder is a storage root.
 * Its settings are tv.properties in that folder (name, platform, pass). Every answer is computed
 * from the folder and the settings. Packets are handled one at a time on the TV's own thread.
 */
public class TvStandIn {
	public interface Link {
		void reply(byte[] packet);
	}

	final String ip;
	final File folder;
	final Properties settings = new Properties();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Link link;

	public TvStandIn(String ip, File folder) throws IOException {
		this.ip = ip;
		this.folder = folder;
		try (InputStream in = new FileInputStream(new File(folder, "tv.properties"))) {
			settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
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
		default:
			System.out.println("TV " + ip + ": no answer to command " + cmd);
		}
	}

	int installedCount() throws IOException {
		return 0;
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
