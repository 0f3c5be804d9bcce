/*
 * Sends text and HTML mail through SendMail to a GreenMail SMTP server started for each test. It
 * then checks what arrived, or that nothing arrived. The shared settings map is cleared before and
 * after each test, so the server address comes from the settings file unless a test installs its
 * own map. sendAction's result is 0 or 1, and the last test shows which inputs give each.
 */
package com.altevan.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.altevan.common.InitListener;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** GreenMail 在设置文件的 127.0.0.1:3025 上接收邮件，发件人 backend@localhost / backend */
public class SendMailTest {

	private GreenMail greenMail;

	@Before
	public void setUp() {
		// The map is cleared before each test so no earlier test's settings change the server
		// used.
		InitListener.setBaseDataMap(null);
		greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// The account matches the sender address and password that the tests pass to sendAction.
		greenMail.setUser("backend@localhost", "backend@localhost", "backend");
	}

	@After
	public void tearDown() {
		greenMail.stop();
		InitListener.setBaseDataMap(null);
	}

	/**
	 * Asserts exactly count messages arrived and returns the last one.
	 */
	private MimeMessage received(int count) {
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(count, messages.length);
		return messages[count - 1];
	}

	@Test
	public void textMailThroughTheServerOfTheSettings() throws Exception {
		// 0 means sent; the server and port come from the settings.
		assertEquals(0, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "订单通知", "您的订单已发货", "text"));
		MimeMessage mail = received(1);
		assertEquals("订单通知", mail.getSubject());
		assertEquals("您的订单已发货", mail.getContent());
		assertTrue(mail.getContentType(), mail.getContentType().startsWith("text/plain"));
		assertEquals("backend@localhost", mail.getFrom()[0].toString());
		assertEquals("user@example.com", mail.getAllRecipients()[0].toString());
	}

	@Test
	public void htmlMailThroughTheGivenServer() throws Exception {
		// The three trailing arguments name the server explicitly, the last being GreenMail's port
		// 3025.
		assertEquals(0, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "周报", "<b>本周</b>完成", "html",
				"127.0.0.1", "127.0.0.1", "3025"));
		MimeMessage mail = received(1);
		assertEquals("周报", mail.getSubject());
		assertEquals("<b>本周</b>完成", mail.getContent());
		assertTrue(mail.getContentType(), mail.getContentType().startsWith("text/html"));
	}

	@Test
	public void unknownTypesSendNothingAndRefusedLoginsGiveOne() throws Exception {
		// The unknown types pdf and rtf still return 0, yet the final check shows no mail was
		// sent.
		assertEquals(0, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "t", "c", "pdf"));
		assertEquals(0, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "t", "c", "rtf", "", "127.0.0.1", "3025"));
		// A wrong password is refused by the server and gives 1.
		assertEquals(1, SendMail.sendAction("backend@localhost", "wrong", "user@example.com", "t", "c", "text"));
		assertEquals(1, SendMail.sendAction("backend@localhost", "wrong", "user@example.com", "t", "c", "html", "", "127.0.0.1", "3025"));
		assertEquals(1, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "t", "c", null));
		// A port of 3026 in the shared map overrides the settings file, so the connection fails
		// and gives 1.
		InitListener.setBaseDataMap(Collections.singletonMap("emailPort", "3026"));
		assertEquals(1, SendMail.sendAction("backend@localhost", "backend", "user@example.com", "t", "c", "text"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
