/*
 * Sends one mail through SimpleMailSender after filling a MailSenderVo with server, login,
 * addresses, subject and body. The two sendAction overloads differ only in where the SMTP host and
 * port come from. The short form reads them from InitListener's base data map, falling back to
 * SysConfig's Email section when that map is null or empty. The long form takes them as arguments.
 * Both return 0 or 1 rather than throwing.
 */
package com.altevan.mail;

import com.altevan.common.InitListener;
import com.altevan.common.SysConfig;

import java.util.Map;

/**
 * 邮件发送统一类
 */
public class SendMail {

    /**
     * 邮件发送业务方法
     * @param senderMailName 发件人邮箱
     * @param password 发件人邮箱密码
     * @param receiverMailName 收件人邮箱
     * @param mailTitle 邮箱标题
     * @param mailContent 邮箱内容
     */
    public static int sendAction(String senderMailName,String password,String receiverMailName,String mailTitle,String mailContent,String mailType){
        
        // Status code: 0 when no exception was thrown, 1 when any Exception occurred; a mailType
        // other than "text" or "html" sends nothing and still returns 0.
        int result= 0;
        try {
            MailSenderVo mailVo = new MailSenderVo();
            Map<String,String> baseDataMap = InitListener.getBaseDataMap();
            String emailSmtp;
            // Host and port come from the same source: if the base data map has any entries, both
            // are read from it even when a key is absent, giving null rather than the SysConfig
            // value.
            if (baseDataMap != null && baseDataMap.size() != 0) {
                emailSmtp = baseDataMap.get("emailSmtp");
            } else {
                emailSmtp = SysConfig.getConfigData("Email", "smtp");//发送邮件的服务器的IP
            }
            String emailPort;
            if (baseDataMap != null && baseDataMap.size() != 0) {
                emailPort = baseDataMap.get("emailPort");
            } else {
                emailPort = SysConfig.getConfigData("Email", "port");//发送邮件的端口
            }
            mailVo.setMailServerHost(emailSmtp);//发送邮件的服务器的IP
            mailVo.setMailServerPort(emailPort);//发送邮件的端口
            // Validation is always on, so the sender address also serves as the login user name.
            mailVo.setValidate(true);//邮件服务器是否需要用户名密码验证
            mailVo.setUserName(senderMailName);//发送邮件者的用户名
            mailVo.setPassword(password);// 密码
            mailVo.setFromAddress(senderMailName); //发送邮件的地址
            mailVo.setToAddress(receiverMailName);//接收邮件方的地址
            mailVo.setSubject(mailTitle);//要发送的邮件的标题
            StringBuffer buffer = new StringBuffer();
            buffer.append(mailContent);
            mailVo.setContent(buffer.toString());
    
        //按类型发送文本或html格式的邮件
            SimpleMailSender sms = new SimpleMailSender();
            // A null mailType throws NullPointerException here, and the catch turns it into result
            // 1.
            if(mailType.equals("text")){
                sms.sendTextMail(mailVo);
            }else if(mailType.equals("html")){
                sms.sendHtmlMail(mailVo);
            }
             result= 0;
        } catch (Exception e) {
             result= 1;
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 邮件发送业务方法
     * @param senderMailName 发件人邮箱
     * @param password 发件人邮箱密码
     * @param receiverMailName 收件人邮箱
     * @param mailTitle 邮箱标题
     * @param mailContent 邮箱内容
     * @param mailType 邮箱接收类型(text,html)
     * @param pop3 pop3地址
     * @param smtp smtp地址
     * @param port 邮箱服务器端口
     */
    public static int sendAction(String senderMailName,String password,String receiverMailName,String mailTitle,String mailContent,
            String mailType,String pop3, String smtp, String port){
        
        int result= 0;
        try {
            MailSenderVo mailVo = new MailSenderVo();
            // smtp and port are used as given, with no lookup or fallback, unlike the shorter
            // overload.
            mailVo.setMailServerHost(smtp);//发送邮件的服务器的IP
            mailVo.setMailServerPort(port);//发送邮件的端口
            mailVo.setValidate(true);//邮件服务器是否需要用户名密码验证
            mailVo.setUserName(senderMailName);//发送邮件者的用户名
            mailVo.setPassword(password);// 密码
            mailVo.setFromAddress(senderMailName); //发送邮件的地址
            mailVo.setToAddress(receiverMailName);//接收邮件方的地址
            mailVo.setSubject(mailTitle);//要发送的邮件的标题
            StringBuffer buffer = new StringBuffer();
            buffer.append(mailContent);
            mailVo.setContent(buffer.toString());
    
        //按类型发送文本或html格式的邮件
            SimpleMailSender sms = new SimpleMailSender();
            if(mailType.equals("text")){
                sms.sendTextMail(mailVo);
            }else if(mailType.equals("html")){
                sms.sendHtmlMail(mailVo);
            }
             result= 0;
        } catch (Exception e) {
             result= 1;
            e.printStackTrace();
        }
        
        return result;
    }
}
