/*
 * Sends plain-text UTF-8 mail over SMTP with SSL on port 465. The class is its own Authenticator:
 * its Session is built with this object, which supplies the stored user and password when the
 * server asks. sendMail wraps the body in the inner ByteArrayDataSource, sets the sender and
 * recipients and sends the message. It returns true on success and false on any exception.
 */
package com.pellatro.com.yardimciga.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

class GMailSender extends Authenticator {

    private String user;
    private String password;
    private Session session;
    private String host = "smtp.gmail.com";

    static {
        // Runs once when the class loads, so the provider is registered before any session exists.
        Security.addProvider(new MailSecurityProvider());
    }

    public GMailSender(String dnsHostname, String user, String password) {
        // The given host replaces the default held in the field.
        this.host = dnsHostname;
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", this.host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        // The connection uses SSL from the start, with no fallback to a plain socket.
        props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.setProperty("mail.smtp.quitwait", "false");

        // Each sender has its own session, with its host and credentials.
        session = Session.getInstance(props, this);
    }

    /**
     * Synchronized, so one instance sends only one message at a time.
     */
    public synchronized boolean sendMail(String subject, String body, String sender, String recipients) throws Exception {
        boolean bSuccess = false;
        try {
            MimeMessage message = new MimeMessage(session);
            DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes("UTF-8"), "text/plain; charset=UTF-8"));

            message.setSender(new InternetAddress(sender));
            message.setFrom(new InternetAddress(sender));
            message.setSubject(subject);
            message.setDataHandler(handler);
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            Transport.send(message);
            bSuccess = true;
            return bSuccess;
        }
        catch (Exception e) {
            return bSuccess;
        }
    }

    /**
     * Called by the session when the server asks for credentials.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Read-only DataSource over a byte array. getInputStream returns a new stream on each call so
     * the body can be read more than once. The type falls back to application/octet-stream when
     * none is set, and writing always throws.
     */
    public class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private String type;

        public ByteArrayDataSource(byte[] data) {
            this.data = data;
        }

        public ByteArrayDataSource(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContentType() {
            return type == null ? "application/octet-stream" : type;
        }

        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(data);
        }

        public String getName() {
            return "ByteArrayDataSource";
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }
    }
}
