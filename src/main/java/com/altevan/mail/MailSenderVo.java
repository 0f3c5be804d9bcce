/*
 * Plain data carrier read by SimpleMailSender. Host and port become SMTP session properties, and
 * validate decides whether userName and password are used to log in. The other fields build the
 * message.
 */
package com.altevan.mail;

/**
 * 发送邮件需要的信息：服务器、端口、验证、发件人、收件人、主题、内容
 */
public class MailSenderVo {

	/** 发送邮件的服务器的IP */
	private String mailServerHost;
	/** 发送邮件的服务器的端口 */
	private String mailServerPort;
	/** 是否需要身份验证 */
	private boolean validate;
	/** 登陆邮件发送服务器的用户名 */
	private String userName;
	/** 登陆邮件发送服务器的密码 */
	private String password;
	/** 邮件发送者的地址 */
	private String fromAddress;
	/** 邮件接收者的地址 */
	private String toAddress;
	/** 邮件主题 */
	private String subject;
	/** 邮件的文本内容 */
	private String content;

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	/**
	 * Kept as a string and passed unchanged as the mail.smtp.port property, for example "25".
	 */
	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	/**
	 * False by default, so no login is attempted unless set to true.
	 */
	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	/**
	 * Used as the only TO recipient of the message.
	 */
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
