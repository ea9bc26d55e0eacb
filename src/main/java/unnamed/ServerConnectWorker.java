package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.Task;

/**
 * Runs one send-and-receive, either inline or on a loader thread polled until done or timeout.
 */
public final class ServerConnectWorker extends Task {
	/** The server client */
	ServerClient session; 
	/** The request messages */
	StringStore[] requests;

	/**
	 * Timeout in seconds, or null when the task runs without timeout.
	 */
	private Integer timeoutSeconds = null;
	private boolean timedOut = false;
	/**
	 * Result data of the session
     */
	Object[] resultData = null;
	boolean done = false;
	boolean success = false;
	
	/**
	 * Creates the task.
	 */
	public ServerConnectWorker(ServerClient session, StringStore[] requests) {
		this.session = session;
		this.requests = requests;
	}
	
	/**
	 * Creates a task that times out after 45 seconds
	 */
	public ServerConnectWorker(ServerClient session, StringStore[] requests, int timeout) {
		this(session, requests);
		// The 45-second value is always used here.
		this.timeoutSeconds = new Integer(45);
	}
	/**
	 * Timestamp of the last change.
     * 
     * @return long timestamp
	 */
	public long getInterval() {
		return session.getLastUpdateTime();
	}

	/**
	 * The message lines of session response 
	 * 
     * @return String[] messages
	 */
	public String[] getEntries() {
        return session.getMessages();
	}
	
	/**
	 * The request messages of this task 
	 */
	public StringStore[] getRequests() {
        return this.requests;
	}
	/**
	 * Images to be used as spinner animation
	 */
	public Image[] getImages() {
        Image[] imageSet = new Image[4];
        try {
			for (int i = 0; i < imageSet.length; i++) {
	            imageSet[i] = Image.createImage("/images/connect_server_" + i + ".PNG");	
			}
			return imageSet;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
     * Task run method to connect with the server, in a separate thread
     * when a timeout is set.
     */
	public void run() {
		// Without a timeout, the session call blocks this thread until it returns.
		if (this.timeoutSeconds == null) {
			this.resultData = session.sendAndReceive(requests);
			this.success = session.isSuccess();
			this.done = true;
		}
		else {
			// The loop below ends early only when done becomes true from the loader side.
			DataLoader loader = new DataLoader(this);
			Thread loaderThread = new Thread(loader);
			loaderThread.start(); // waits asynchr.
			
			long startTime;
			long timeout;
			long delay;
			startTime = System.currentTimeMillis();
			// 45 * 1000 = 45000 ms, well within int.
			timeout = this.timeoutSeconds.intValue() * 1000;
			delay = 500;
			long waitTimer = startTime;
			// Polls every 500 ms, so completion or timeout is noticed up to one delay late.
			while (! this.done 
				&& waitTimer - startTime < timeout) {
				try {
					Thread.sleep(delay);
				}
				catch (InterruptedException e) {}
				waitTimer = System.currentTimeMillis();
			}
			// On timeout, resultData keeps whatever it held.
			if (! this.done) {
				this.success = false;
				this.timedOut = true;
				// interrupt only signals the loader; the loader may still run afterwards.
				loaderThread.interrupt();
				// Set after timedOut and success, so isReady never reports done before them.
				this.done = true;
			}
		}
	}

	/**
	 * The Result of the last session operation.
     *
	 * @return response details
	 *  
	 */
	public NetResult getResult() {
		// Wraps resultData anew on each call. It is null if the session never returned.
		return new NetResult(this.resultData);
	}

	/**
	 * Returns true when task is finished.
     *
	 * @return boolean true on finished
	 */
	public boolean isReady() {
		return done;
	}

	/**
	 * Returns true when the session succeeded.
     *
	 * @return boolean true on success
	 */
	public boolean isRunning() {
		return this.success;
	}

	/**
	 * Returns true when task has timed out.
     *
	 * @return boolean true when timed out
	 */
	public boolean isTimedOut() {
		return this.timedOut;
	}
	public boolean isCancelable() {
		// Delegates to the session's denied flag.
		return this.session.isDenied();
	}

}
