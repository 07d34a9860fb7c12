/*
 * Immutable value for one stored push message: type, title, publish time and read flag, with the
 * time formatted for display.
 */
package com.fenlara.lib.data;

import java.text.DateFormat;
import java.util.Date;

/**
 * A push message as stored in the messages table.
 */
public class Message {
	private String type;
	private String title;
	private Date published;
	private boolean read;

	public Message(String type, String title, Date published, boolean read) {
		this.type = type;
		this.title = title;
		this.published = published;
		this.read = read;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Date getPublished() {
		return published;
	}

	public boolean isRead() {
		return read;
	}

	public String getFormattedDateString() {
		// Medium date and short time in the default locale; empty when no publish time is known.
		return published == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(published);
	}
}
