package gfx;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {

	// message text
	private String text;

	// adress
	private String adress;

	// send status
	private boolean sent = false;

	// finished
	public boolean finished = false;

	/**
	 * creates a new thread
	 * 
	 * @param adress
	 * @param text
	 */
	public SmsSender(String adress, String text) {
		this.adress = adress;
		this.text = text;
	}

	/**
	 * @return whether the message was sent
	 */
	public final boolean isSent() {
		return sent;
	}

	public final void run() {
		send();
	}

	/**
	 * @return whether the message was sent
	 */
	public final boolean send() {

		// break if already finished
		if (finished)
			return false;

		// The address is appended as is, so it must already form a valid sms URL.
		String sendNumber = "sms://" + adress;

		MessageConnection conn = null;

		try {

			conn = (MessageConnection) Connector.open(sendNumber);

			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

			msg.setPayloadText(text);

			conn.send(msg);

			sent = true;

		} catch (Exception e) {

			// Any failure ends this sender, so later calls return false.
			finished = true;

			return false;
		}

		try {

			if (conn != null)
				conn.close();

		} catch (Exception e) {

		}

		// Set even if closing failed; callers on other threads poll this and isSent.
		finished = true;

		return sent;
	}
}
