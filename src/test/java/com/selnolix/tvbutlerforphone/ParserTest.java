/*
 * Unit tests, run under Robolectric, that feed hand-built XML to the app's pull parsers and check
 * both the returned records and the result header each parser leaves in a field. xml() turns text
 * into a UTF-8 stream and record() builds one app-list entry.
 */
package com.selnolix.tvbutlerforphone;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Every field but appid is fixed, with two cutpic pictures and one devicelist entry, which the
	 * first test counts.
	 */
	static String record(int appid) {
		return "<record><appid>" + appid + "</appid><appname>应用" + appid + "</appname><point>4.5</point>"
				+ "<titlepic>t.png</titlepic><cutpic><pic>c1.png</pic><pic>c2.png</pic></cutpic>"
				+ "<devicelist><id>1</id><name>tv</name></devicelist><filesize>10</filesize></record>";
	}

	/**
	 * One parser instance reads two pages: records add up, and appid 2, present on both pages, is
	 * kept once, so 1,2 then 2,3 give 3 entries with appid 3 last.
	 */
	@Test
	public void appListAccumulatesPagesAndDropsRepeatedIds() throws Exception {
		PullXMLParser parser = new PullXMLParser();
		String head = "<result><cmd>list</cmd><successful>yes</successful><serveraddr>http://s</serveraddr><total>3</total><current>2</current>";
		parser.parse(xml(head + record(1) + record(2) + "</result>"));
		List<ApkInfo> infos = parser.parse(xml(head + record(2) + record(3) + "</result>"));
		assertEquals(3, infos.size());
		assertEquals("应用3", infos.get(2).getAppname());
		assertEquals(2, infos.get(0).getCutpic().size());
		assertEquals(1, infos.get(0).getDevicelist().size());
		// The header comes from the most recent parse.
		assertEquals("http://s", parser.result.getServeraddr());
		assertEquals(3, parser.result.getTotal());
	}

	@Test
	public void specialTopics() throws Exception {
		List<SpecialInfo> infos = PullSpecialXMLParser.parse(xml("<result><serveraddr>http://s</serveraddr>"
				+ "<record><specialid>7</specialid><specialname>游戏</specialname><titlepic>p.png</titlepic><pic>x</pic></record></result>"));
		// specialid is kept as the string "7", not an int.
		assertEquals("7", infos.get(0).getSpecialid());
		assertEquals("p.png", infos.get(0).getTitlepic());
		assertEquals("http://s", PullSpecialXMLParser.result.getServeraddr());
	}

	@Test
	public void homePage() throws Exception {
		List<HomepageInfo> infos = PullHomePageParser.parse(xml("<result><serveraddr>http://s</serveraddr><total>1</total>"
				+ "<record><billname>b</billname><pic>b.png</pic><appid>5</appid><platformid>1</platformid><seat>1</seat></record></result>"));
		// Here appid is parsed to the int 5.
		assertEquals(5, infos.get(0).getAppid());
		assertEquals("b.png", infos.get(0).getPic());
	}

	@Test
	public void loginSuccessAndError() throws Throwable {
		List<LoginXMLInfo> users = PullLoginXMLParser.getLoginResult(xml("<result><successful>yes</successful>"
				+ "<record><passid>12</passid><name>u</name><sex>1</sex><sn>SN1</sn></record></result>"));
		assertEquals("12", users.get(0).getPassid());
		assertEquals("SN1", users.get(0).getSn());
		assertEquals("yes", PullLoginXMLParser.result.getSuccesfful());
		// The failure reply replaces the static result, and errorno is parsed as the int 3004.
		PullLoginXMLParser.getLoginResult(xml("<result><successful>no</successful><errorno>3004</errorno></result>"));
		assertEquals(3004, PullLoginXMLParser.result.getErrorno());
	}

	@Test
	public void tvPackageList() throws Exception {
		// The second app has only pkgname and is still counted.
		List<ApkUpdateInfo> apps = PullApkUpdateParser.parse(xml("<apps><app><pkgname>com.a</pkgname><version>1.0</version>"
				+ "<versioncode>1</versioncode></app><app><pkgname>com.b</pkgname></app></apps>"));
		assertEquals(2, apps.size());
		assertEquals("com.b", apps.get(1).getPkgname());
	}
}
