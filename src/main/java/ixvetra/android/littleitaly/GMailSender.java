/*
 * Acts as its own Authenticator: the session made in the constructor calls
 * getPasswordAuthentication for the stored user and password when the server asks for a login.
 * Every sendMail builds a new message on that one session and hands it to Transport. Any
 * MessagingException becomes a logged false.
 */
package ixvetra.android.littleitaly;

import android.text.TextUtils;
import android.util.Log;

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
 * Sends mail over SMTP. The server is a setting: the mail.smtp.host and mail.smtp.port system
 * properties (JavaMail's own), on this machine unless set.
 */
public class GMailSender extends Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		// The system properties sit behind this object as defaults, so values set there are seen,
		// while the protocol set here stays local.
		Properties properties = new Properties(System.getProperties());
		properties.setProperty("mail.transport.protocol", "smtp");
		// getInstance makes a new session, not the shared default one, so each sender keeps its
		// own credentials.
		session = Session.getInstance(properties, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Recipients, cc and bcc are comma-separated addresses; cc and bcc may be empty. Returns
	 * whether the server took the mail.
	 */
	public synchronized boolean sendMail(String subject, String body, String sender, String recipients, String cc,
			String bcc) {
		// The method runs under the instance lock, so threads that share one sender send one after
		// another.
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			// parse splits the list on commas; a malformed address throws AddressException, which
			// is a MessagingException, so the call ends in false.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			// isEmpty is true for null as well as for an empty string, so either one leaves the
			// header out.
			if (!TextUtils.isEmpty(cc)) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			}
			if (!TextUtils.isEmpty(bcc)) {
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			}
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Log.e("GMailSender", "Mail not sent", e);
			return false;
		}
	}
}
