/*
 * Each send builds a new mail session and message from a MailSenderVo through createMessage. It
 * sets the body as plain text or HTML in UTF-8 and hands it to Transport.send, which throws
 * MessagingException on failure.
 */
package com.altevan.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 简单邮件发送器：发送文本或html格式的邮件，发送失败时抛出异常
 */
public class SimpleMailSender {

	/**
	 * 以文本格式发送邮件
	 * @param mailInfo 待发送的邮件的信息
	 */
	public void sendTextMail(MailSenderVo mailInfo) throws MessagingException {
		MimeMessage mailMessage = createMessage(mailInfo);
		mailMessage.setText(mailInfo.getContent(), "UTF-8");
		Transport.send(mailMessage);
	}

	/**
	 * 以html格式发送邮件
	 * @param mailInfo 待发送的邮件的信息
	 */
	public void sendHtmlMail(MailSenderVo mailInfo) throws MessagingException {
		MimeMessage mailMessage = createMessage(mailInfo);
		mailMessage.setContent(mailInfo.getContent(), "text/html;charset=UTF-8");
		Transport.send(mailMessage);
	}

	/**
	 * 根据邮件信息创建会话与邮件：服务器、端口，需要验证时用用户名与密码登录
	 */
	private MimeMessage createMessage(final MailSenderVo mailInfo) throws MessagingException {
		Properties p = new Properties();
		p.put("mail.smtp.host", mailInfo.getMailServerHost());
		p.put("mail.smtp.port", mailInfo.getMailServerPort());
		// mail.smtp.auth matches the authenticator. With validate true, the session asks the
		// anonymous Authenticator for the stored user name and password when the server requires a
		// login.
		p.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// Session.getInstance makes a new session on each call rather than reusing the shared
		// default, so one mail's settings do not carry into the next.
		Session sendMailSession = Session.getInstance(p, authenticator);
		MimeMessage mailMessage = new MimeMessage(sendMailSession);
		mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
		// Subject and body are encoded as UTF-8, so non-ASCII text survives.
		mailMessage.setSubject(mailInfo.getSubject(), "UTF-8");
		mailMessage.setSentDate(new Date());
		return mailMessage;
	}
}
