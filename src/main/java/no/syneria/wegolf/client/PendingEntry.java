/*
 * Pairs an action code with its message payload so Main can replay the action when the app
 * resumes.
 */
package no.syneria.wegolf.client;

import unnamed.Message;

public class PendingEntry {
	
	public int actionCode;

	public Message payload;
	
	public PendingEntry(AppController controller, int actionCode, Message payload) {
	  this.actionCode = actionCode;
		this.payload = payload;
	}
}
