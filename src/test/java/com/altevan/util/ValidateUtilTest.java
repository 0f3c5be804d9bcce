/*
 * Checks ValidateUtil's text, format, length and upload checks, most of which report a failure by
 * adding a field error to a Struts ActionSupport under the given field name. Some checks read
 * patterns or limits from InitListener's static base data map when it is set, and use built-in
 * ones when it is null. Tests that set the map rely on tearDown to clear it, so later tests see
 * the built-in values again. JUnit builds a new test instance for each method, so every test
 * starts with an action that has no errors.
 */
package com.altevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.altevan.common.InitListener;
import com.opensymphony.xwork2.ActionSupport;

public class ValidateUtilTest {

	private ActionSupport action = new ActionSupport();

	@After
	public void tearDown() {
		InitListener.setBaseDataMap(null);
	}

	/**
	 * Returns the first message for the field. The field must already hold an error, otherwise get
	 * gives null and this call throws.
	 */
	private String error(String field) {
		return action.getFieldErrors().get(field).get(0);
	}

	@Test
	public void textFilterKeepsOnlyTheAllowedKindsWithTheFilterSettings() {
		// Going by the settings cases below, the four flags admit letters, digits, symbols and
		// Chinese. With all four on the text passes; turning off the fourth makes the same text
		// fail.
		assertTrue(ValidateUtil.textFilter("ab12,中文！", true, true, true, true, null));
		assertFalse(ValidateUtil.textFilter("ab12,中文！", true, true, true, false, null));
		// The last argument is an extra allowed pattern: letters plus "[0-9 ]" admit both the
		// digits and the space.
		assertTrue(ValidateUtil.textFilter("ab12 x", true, false, false, false, "[0-9 ]"));
		assertFalse(ValidateUtil.textFilter(null, true, true, true, true, null));
		// The array form takes one code per kind. An unknown code such as "x" makes the check
		// fail, and "l" with "c" does not admit the comma.
		assertTrue(ValidateUtil.textFilter("ab12", new String[] { "l", "n" }));
		assertFalse(ValidateUtil.textFilter("ab12", new String[] { "l", "x" }));
		assertFalse(ValidateUtil.textFilter("ab,", new String[] { "l", "c" }));

		Map<String, String> map = new HashMap<String, String>();
		// Once set, regSymbol and regChinese replace the built-in patterns, so only # counts as a
		// symbol and only 中 as Chinese. "a#中" passes and "a,文" fails.
		map.put("regSymbol", "[#]*");
		map.put("regChinese", "[中]*");
		InitListener.setBaseDataMap(map);
		assertTrue(ValidateUtil.textFilter("a#中", true, false, true, true, ""));
		assertFalse(ValidateUtil.textFilter("a,文", true, false, true, true, ""));
		assertTrue(ValidateUtil.textFilter("#中", new String[] { "s", "c" }));
		assertFalse(ValidateUtil.textFilter("!", new String[] { "s", "c" }));
	}

	@Test
	public void submitCheckTestsEachTypeAgainstItsPattern() {
		String[][] cases = { { "整数", "12", "0" }, { "含0整数", "0", "1.5" }, { "小数", "-3.25", "3." },
				{ "固话", "010-12345678", "12-345" }, { "手机", "13812345678", "23812345678" },
				{ "邮箱", "a.b@mail.example.cn", "a@b" }, { "邮编", "100086", "10008" },
				{ "身份证", "11010519491231002X", "1101051949123100" }, { "IP", "192.168.01.255", "256.1.1.1" } };
		for (String[] c : cases) {
			assertTrue(c[0], ValidateUtil.submitCheck(action, c[0], c[1], "f", "字段", 0, true));
			assertTrue(c[0], ValidateUtil.submitCheck(action, c[0], c[1], "f", "字段", 0, false));
			// This call files its error under the type name, so error reads that type's own first
			// message. The next call adds an error under "f", which is never read.
			assertFalse(c[0], ValidateUtil.submitCheck(action, c[0], c[2], c[0], "字段", 0, true));
			assertEquals("字段是格式不正确的" + c[0] + "！", error(c[0]));
			assertFalse(c[0], ValidateUtil.submitCheck(action, c[0], c[2], "f", "字段", 0, false));
		}
	}

	@Test
	public void submitCheckRequiredOptionalAndLength() {
		// After the label come the length limit (0 meaning none, going by the cases) and whether
		// the value is required.
		assertTrue(ValidateUtil.submitCheck(action, "整数", null, "a", "年龄", 0, false));
		assertFalse(ValidateUtil.submitCheck(action, "整数", null, "a", "年龄", 0, true));
		assertEquals("年龄不能为空！", error("a"));
		// A blank required value gets the format message with the not-empty clause, not the plain
		// empty message.
		assertFalse(ValidateUtil.submitCheck(action, "整数", " ", "b", "年龄", 0, true));
		assertEquals("年龄是格式不正确的整数，且不能为空！", error("b"));
		// The value can be any object; a Double 0.0 fails the decimal check.
		assertFalse(ValidateUtil.submitCheck(action, "小数", 0.0, "c", "价格", 0, true));
		assertTrue(ValidateUtil.submitCheck(action, "整数", "", "d", "年龄", 0, false));
		// The limit applies to the trimmed value. " 1234 " exceeds 3, while " 123 ", five
		// characters with its spaces, passes.
		assertFalse(ValidateUtil.submitCheck(action, "整数", " 1234 ", "e", "年龄", 3, true));
		assertEquals("年龄不能超过3字符！", error("e"));
		assertTrue(ValidateUtil.submitCheck(action, "整数", " 123 ", "e2", "年龄", 3, false));

		assertTrue(ValidateUtil.submitCheck(action, "字符", "任意 text", "g", "名称", 10, true));
		assertFalse(ValidateUtil.submitCheck(action, "时间", "", "h", "时间", 10, true));
		assertEquals("时间是格式不正确的时间，且不能为空！", error("h"));
		// 文件 fails here on length alone.
		assertFalse(ValidateUtil.submitCheck(action, "文件", "abcdef", "i", "文件", 5, false));
		assertEquals("文件不能超过5字符！", error("i"));
		assertTrue(ValidateUtil.submitCheck(action, "字符", null, "j", "名称", 5, false));
		// An unknown type passes.
		assertTrue(ValidateUtil.submitCheck(action, "其他", "x", "k", "名称", 0, true));
		// Failures filed under a, b, c, e, h and i make six fields.
		assertEquals(6, action.getFieldErrors().size());
	}

	@Test
	public void numberPhoneAndDateChecks() {
		// Leading zeros are allowed, but a value of all zeros is refused.
		assertTrue(ValidateUtil.isIntegerNumber("007"));
		assertFalse(ValidateUtil.isIntegerNumber("000"));
		assertFalse(ValidateUtil.isIntegerNumber(""));
		assertTrue(ValidateUtil.isIntegerNumberIn0("0"));
		assertFalse(ValidateUtil.isIntegerNumberIn0("-1"));
		// isNumber needs a decimal point: "3.14" and ".5" pass, and "15" fails.
		assertTrue(ValidateUtil.isNumber("3.14"));
		assertTrue(ValidateUtil.isNumber(".5"));
		assertFalse(ValidateUtil.isNumber("1x5"));
		assertFalse(ValidateUtil.isNumber("15"));
		assertFalse(ValidateUtil.isNumber(null));
		// isDoubleNumber allows a sign and an optional fraction, but only one point.
		assertTrue(ValidateUtil.isDoubleNumber("-2.5"));
		assertTrue(ValidateUtil.isDoubleNumber("+7"));
		assertFalse(ValidateUtil.isDoubleNumber("2.5.1"));
		// The leading digits decide: 159 passes, while 154 and 184 do not.
		assertTrue(ValidateUtil.isMobileNumber("15912345678"));
		assertFalse(ValidateUtil.isMobileNumber("15412345678"));
		assertFalse(ValidateUtil.isMobileNumber("18412345678"));
		assertTrue(ValidateUtil.isPhone("0755-1234567"));
		// Six digits after the area code are too few.
		assertFalse(ValidateUtil.isPhone("0755-123456"));
		assertTrue(ValidateUtil.isDateFormat("2011-04-19"));
		// Slashes, a two-digit year and an unpadded month are accepted, as is February 29 of year
		// 00. A day or month past its range is refused.
		assertTrue(ValidateUtil.isDateFormat("00/2/29"));
		assertFalse(ValidateUtil.isDateFormat("2011-04-31"));
		assertFalse(ValidateUtil.isDateFormat("2011-13-01"));
	}

	@Test
	public void uploadSizeFromSettingsOrGiven() {
		// With no settings the limit is 2048 KB. 2048*1024 = 2097152 bytes passes, one more KB
		// fails, and the message gives the limit in KB.
		assertTrue(ValidateUtil.checkUpFileSize(action, "up", 2048L * 1024));
		assertFalse(ValidateUtil.checkUpFileSize(action, "up", 2049L * 1024));
		assertEquals("文件不能超2048！", error("up"));
		// An empty file fails with its own message.
		assertFalse(ValidateUtil.checkUpFileSize(action, "zero", 0));
		assertEquals("文件为0字节！", error("zero"));
		// The size setting is read in KB, so a value of "1" makes 2048 bytes too large.
		InitListener.setBaseDataMap(java.util.Collections.singletonMap("size", "1"));
		assertFalse(ValidateUtil.checkUpFileSize(action, "map", 2048));
		assertEquals("文件不能超1！", error("map"));

		// The four-argument form takes the limit in KB directly. 5120 bytes pass under 5, 6144
		// fail, and an empty file still fails.
		assertTrue(ValidateUtil.checkUpFileSize(action, "given", 5 * 1024, 5));
		assertFalse(ValidateUtil.checkUpFileSize(action, "given", 6 * 1024, 5));
		assertEquals("文件不能超5！", error("given"));
		assertFalse(ValidateUtil.checkUpFileSize(action, "given0", 0, 5));
	}

	@Test
	public void uploadTypeFromSettingsOrGiven() {
		// With a named setting only the last extension counts and case is ignored: "a.b.PNG" is an
		// image and "a.7z" an archive.
		assertTrue(ValidateUtil.checkUpFileType(action, "t", "imgType", "a.b.PNG"));
		assertTrue(ValidateUtil.checkUpFileType(action, "t", "zipType", "a.7z"));
		assertFalse(ValidateUtil.checkUpFileType(action, "t", "zipType", "a.png"));
		assertEquals("文件格式不符合要求！", error("t"));
		// A setting under the same key replaces the built-in list, so webp now passes and png
		// fails.
		InitListener.setBaseDataMap(java.util.Collections.singletonMap("imgType", "webp"));
		assertTrue(ValidateUtil.checkUpFileType(action, "m", "imgType", "a.webp"));
		assertFalse(ValidateUtil.checkUpFileType(action, "m", "imgType", "a.png"));

		String[] types = { "doc", "pdf" };
		// The array form compares case-sensitively and by the last extension. "r.PDF" and
		// "pdf.txt" both fail, and each adds an error under "g".
		assertTrue(ValidateUtil.checkUpFileType(action, "g", types, "r.pdf"));
		assertFalse(ValidateUtil.checkUpFileType(action, "g", types, "r.PDF"));
		assertFalse(ValidateUtil.checkUpFileType(action, "g", types, "pdf.txt"));
		assertEquals(2, action.getFieldErrors().get("g").size());
	}
}
