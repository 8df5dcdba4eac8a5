package com.selnolix.tvbutlerforphone.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * 16 bytes, so ranges 0-7 and 8-15 cover it exactly.
	 */
	private static final byte[] BODY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/text", ex -> {
			byte[] b = "电视管家".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.createContext("/file", ex -> {
			// "bytes=8-15" splits into 8 and 15; the end is inclusive, so copyOfRange takes up to
			// 16 and returns 8 bytes.
			String[] range = ex.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
			byte[] part = Arrays.copyOfRange(BODY, Integer.parseInt(range[0]), Integer.parseInt(range[1]) + 1);
			ex.sendResponseHeaders(206, part.length);
			OutputStream os = ex.getResponseBody();
			os.write(part);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getReturnsUtf8BodyOrNull() {
		assertEquals("电视管家", HttpUtil.httpGetData(base + "/text"));
		// null both for a path with no context, which the server answers 404, and when the server
		// is stopped.
		assertNull(HttpUtil.httpGetData(base + "/missing"));
		server.stop(0);
		assertNull(HttpUtil.httpGetData(base + "/text"));
	}

	@Test
	public void rangeIsWrittenAtItsOffset() throws Exception {
		File target = File.createTempFile("part", ".bin");
		FileDownloadThread second = new FileDownloadThread(new URL(base + "/file"), "/", target, 8, 15);
		FileDownloadThread first = new FileDownloadThread(new URL(base + "/file"), "/", target, 0, 7);
		// Started out of order, each thread writes its range at its own offset in one file.
		second.start();
		first.start();
		second.join();
		first.join();
		assertTrue(first.isFinished() && second.isFinished());
		assertEquals(8, second.getDownloadSize());
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void failedRangeStillFinishes() throws Exception {
		File target = File.createTempFile("part", ".bin");
		// With the server stopped, the thread still marks itself finished, having downloaded 0
		// bytes.
		server.stop(0);
		FileDownloadThread thread = new FileDownloadThread(new URL(base + "/file"), "/", target, 0, 7);
		thread.start();
		thread.join();
		assertTrue(thread.isFinished());
		assertEquals(0, thread.getDownloadSize());
	}
}
