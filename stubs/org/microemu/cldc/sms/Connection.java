/*
 * Stand-in for the phone network's text messages. The host's own sms connection
 * (microemu-jsr-120 2.0.3) opens nothing, so every send would fail. The host's Connector
 * looks this class up for "sms://" when it comes first on the class path; each message
 * sent is appended as "<number><TAB><text>" to the outbox file that the system property
 * sms.outbox names (sms-outbox.txt by default); one sent to an application's port keeps
 * ":<port>" after the number, as it does not reach the inbox.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	// "sms://<number>" for the inbox, "sms://<number>:<port>" for an application's port
	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name.substring("sms://".length());
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		return new Text(address);
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	/**
	 * This throws at once, while a JSR 120 MessageConnection receive blocks until a message
	 * arrives.
	 */
	public Message receive() throws IOException {
		throw new IOException("no messages are received");
	}

	public void send(Message message) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
		try {
			out.write(message.getAddress() + "\t" + ((TextMessage) message).getPayloadText() + "\n");
		} finally {
			out.close();
		}
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	private static final class Text implements TextMessage {

		private String address;
		private String text;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
