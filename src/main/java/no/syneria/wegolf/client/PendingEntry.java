package no.syneria.wegolf.client;

import unnamed.Message;

/**
 * Action code and message that startApp replays on resume.
 */
public class PendingEntry {
	
	public int index;

	public Message payload;
	
	public PendingEntry(AppController controller, int index, Message payload) {
	  this.index = index;
		this.payload = payload;
	}
}
