package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.Task;

/**
 * Sends through SmsServer once per run. Only result 2 means connected, and result 4 also makes the
 * task cancelable.
 */
public final class ServerConnectTask extends Task {
	private ImageScaler[] messages;
	private boolean finished = false;
	private boolean connected = false;
	private String[] statusLines;
	private SmsServer attempt;
	private int result;
	private WindowControl listener;
	public ServerConnectTask(ImageScaler[] messages) {
		this.messages = messages;
	}

	public void setListener(WindowControl listener) {
		this.listener = listener;
	}

	/**
	 * Timestamp of the last change.
     *
	 * @return timestamp
	 */
	public long getInterval() {
		// Returns 0 before run has created an attempt.
		if (attempt != null) return attempt.getTimestamp();
		return 0;
	}

	/**
	 * The message lines or log entries 
	 */
	public String[] getEntries() {
		if (attempt != null) {
			return attempt.getStatusLines();			
		}
		// Returns null before the first run.
		return statusLines;
	}

	/**
     * Task run method to connect with the server.
     */
	public void run() {
		this.finished = false;
		// Starts each run with an empty status array. Once the attempt exists, entries come from
		// it.
		statusLines = new String[0];
		attempt = new SmsServer(statusLines);
		this.result = attempt.sendSms(this.messages);
		this.connected = (result == 2);
		if (!this.connected) {
			try {
				// A failed attempt keeps finished false for at least 2 more seconds.
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			if (listener != null) {
				// Only result 4 shows an error dialog. Other failures just finish.
				if (result == 4) {
					String title = I18n.translate("i.connection failed");
					String msg = I18n.translate("i.denied by user");
					listener.showError(title, msg);
				}
			}
		}
		// Set last, so isReady turns true only after any error has been passed to the listener.
		this.finished = true;
	}

	/**
	 * Images to be used as spinner animation
	 */
	public Image[] getImages() {
        // Returns null as a whole if any of the four frames fails to load.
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
	 * This task has no result.
     *
	 * @return null
	 *  
	 */
	public NetResult getResult() {
		return null;
	}

	/**
	 * Returns true when task is finished.
     *
	 * @return boolean true on finished
	 */
	public boolean isReady() {
		return finished;
	}

	/**
	 * Returns true when the server confirmed the connection.
     *
	 * @return boolean true when connected
	 */
	public boolean isRunning() {
		return this.connected;
	}

	public boolean isCancelable() {
		// Before run, result is 0, so this is false.
		if (result == 4) {
			return true;
		}
		return false;
	}

}
