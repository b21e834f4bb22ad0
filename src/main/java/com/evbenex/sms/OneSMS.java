/*
 * Holds one conversation row for the message list: its icon, title, latest message text, that
 * message's time and whether it was read.
 */
package com.evbenex.sms;

import android.graphics.drawable.Drawable;

public class OneSMS{
	
	public Drawable icon;
	public String conversation;
	public Boolean isread;
	public String lastsms;
	public Long timelastsms;
	
	public OneSMS(){}
	
	/**
	 * Takes the read flag last, unlike the field order.
	 */
	public OneSMS(Drawable icon, String conversation, String lastsms, Long timelastsms,Boolean isread) {
		super();
		this.icon = icon;
		this.conversation = conversation;
		this.isread = isread;
		this.lastsms = lastsms;
		this.timelastsms = timelastsms;
	}
	
}
