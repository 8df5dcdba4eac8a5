/*
 * Unit tests for the TV protocol classes: encoding a command, decoding replies built by packet(),
 * and formatting a device list with CTools. Each decode test makes a reply object, calls format on
 * the bytes, then checks its public fields or getters.
 */
package com.selnolix.tvbutlerforphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnolix.tvbutlerforphone.protocol.BaseProtocol;
import com.selnolix.tvbutlerforphone.protocol.FileDownload;
import com.selnolix.tvbutlerforphone.protocol.ResponseApkUpdate;
import com.selnolix.tvbutlerforphone.protocol.ResponseDeviceInfo;
import com.selnolix.tvbutlerforphone.protocol.ResponseFileList;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.protocol.ResponsePass;
import com.selnolix.tvbutlerforphone.protocol.UninstallCmd;
import com.selnolix.tvbutlerforphone.protocol.UpdateSchedule;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Packets as the TV sends them: [len][0x5000][cmd][ints...][UTF-8 text]. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * ByteBuffer writes big-endian. The first short is the total size minus 4, e.g. one int and
	 * "com.a" give 6 + 4 + 5 = 15 bytes and a length of 11.
	 */
	public static byte[] packet(int cmd, String text, int... ints) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(6 + 4 * ints.length + body.length);
		b.putShort((short) (b.capacity() - 4)).putShort((short) 0x5000).putShort((short) cmd);
		for (int i : ints)
			b.putInt(i);
		return b.put(body).array();
	}

	@Test
	public void uninstallCommandIsInstallLayoutWithItsOwnCode() {
		UninstallCmd cmd = new UninstallCmd();
		cmd.setData("com.a", 2);
		byte[] out = new byte[cmd.sizeOf()];
		cmd.format(out);
		// Expected bytes: length 11 (15 minus 4), marker 0x5000, code 0x500B, the int 2, then the
		// package name in ASCII.
		assertArrayEquals(new byte[] { 0, 11, 0x50, 0, 0x50, 0x0B, 0, 0, 0, 2, 'c', 'o', 'm', '.', 'a' }, out);
	}

	@Test
	public void fileListAppendsPartsUntilTheLast() {
		ResponseFileList list = new ResponseFileList();
		// The first int is read as isAll and the second as dirType; entries from both calls are
		// appended, giving one folder and one file.
		list.format(packet(20486, "<list><folder><name>a</name><path>/mnt/sda/a</path></folder></list>", 1, 1));
		assertEquals(1, list.isAll);
		list.format(packet(20486, "<list><file><name>b.txt</name><path>/mnt/sda/b.txt</path></file></list>", 0, 1));
		assertEquals(0, list.isAll);
		assertEquals(1, list.dirType);
		assertEquals(2, list.fileList.size());
		assertEquals("folder", list.fileList.get(0).getType());
		assertEquals("/mnt/sda/a", list.fileList.get(0).getPath());
		assertEquals("b.txt", list.fileList.get(1).getName());
		assertEquals("file", list.fileList.get(1).getType());
	}

	@Test
	public void repliesWithAnIntAndText() {
		ResponseOptResult res = new ResponseOptResult();
		// The one int is read back as the result type here and as the update position below.
		res.format(packet(20492, "com.a", 3));
		assertEquals(3, res.getResultType());
		UpdateSchedule schedule = new UpdateSchedule();
		schedule.format(packet(20493, "com.a", 42));
		assertEquals(42, schedule.getUpdatePos());
	}

	@Test
	public void textReplies() {
		ResponsePass pass = new ResponsePass();
		pass.format(packet(20484, "张三"));
		assertEquals("张三", pass.getPassName());
		ResponseDeviceInfo dev = new ResponseDeviceInfo();
		// The text splits on '&' into name, memory and app count; a name alone leaves the app
		// count null.
		dev.format(packet(20495, "客厅电视&2097152 kB&12"));
		assertEquals("客厅电视", dev.info.getTvName());
		assertEquals("2097152 kB", dev.info.getTvMemery());
		assertEquals("12", dev.info.getTvApkNum());
		ResponseDeviceInfo empty = new ResponseDeviceInfo();
		empty.format(packet(20495, "TV"));
		assertNull(empty.info.getTvApkNum());
	}

	@Test
	public void downloadListKeepsFoldersAndFiles() {
		FileDownload download = new FileDownload();
		// The int is the download flag. Folder entries keep savepath as relative_path; file
		// entries get type "file" and keep loadfilepath as absolute_path.
		download.format(packet(20489, "<list><folder><loadpath>/mnt/a</loadpath><savepath>/a</savepath></folder>"
				+ "<file><loadfilepath>/mnt/a/b.txt</loadfilepath><savefilepath>/a/b.txt</savefilepath></file></list>", 0));
		assertEquals(0, download.getDownLoadFlag());
		assertEquals(2, download.fileList.size());
		assertEquals("/a", download.fileList.get(0).get("relative_path"));
		assertEquals("file", download.fileList.get(1).get("type"));
		assertEquals("/mnt/a/b.txt", download.fileList.get(1).get("absolute_path"));
	}

	@Test
	public void apkListParsesThePayloadEvenWhenTheHeaderHoldsALessThanSign() {
		// Pads the body so that data_len is 0x3C, the code of '<'.
		String xml = "<apk><pkgName>com.a</pkgName></apk>";
		// The XML is 35 characters and is padded to 54, so with one int the packet is 6 + 4 + 54 =
		// 64 bytes and its first short is 60, which is 0x3C.
		while (6 + xml.length() < 0x3C)
			xml += " ";
		byte[] data = packet(20482, xml, 1);
		assertEquals(0x3C, BaseProtocol.byteToShort(data));
		ResponseApkUpdate update = new ResponseApkUpdate();
		update.format(data);
		assertEquals(1, update.apkList.size());
		assertEquals("com.a", update.apkList.get(0).getPkgname());
	}

	@Test
	public void deviceListKeepsWellFormedEntries() {
		// Entries are split on '|'. A seven-field entry becomes "ip@f5#f6-f7", and "raw" is kept
		// as it is. Empty input gives "|", and an entry with three fields is dropped, so "raw"
		// comes first.
		CharSequence[] items = CTools.GetFormatIPList("|127.0.0.1&-&-&-&2&767&客厅|raw|");
		assertEquals("127.0.0.1@2#767-客厅", items[0]);
		assertEquals("raw", items[1]);
		assertEquals("|", CTools.GetFormatIPList("")[0]);
		assertEquals("raw", CTools.GetFormatIPList("|127.0.0.1&-&-|raw|")[0]);
	}
}
