package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.Task;

/**
 * Task that connects to the GPS device via GameHost.
 */
public final class GpsConnectTask extends Task {
	/**
	 * Never read; GameHost is only used through static calls.
	 */
	private GameHost link;
	private boolean finished = false;
	private long lastChange = 0;
	private String[] statusLines; 
	/**
     * Creates the GPS connect task.
     *
	 * @param host GameHost
	 */
	public GpsConnectTask(GameHost host) {
		this.link = host;
		// Line 0 holds the status and line 1 the connection result. Line 2 stays empty.
		statusLines = new String[3];
		statusLines[0] = I18n.translate("i.connecting") + "...";
		statusLines[1] = "";
		statusLines[2] = "";
		finished = false;
	}
	/**
	 * Timestamp of the last change.
     *
	 * @return timestamp
	 */
	public long getInterval() {
		// Returns 0 until run starts. It is refreshed around each step so callers can see
		// progress.
		return lastChange;
	}

	/**
	 * The message lines or log entries 
	 */
	public String[] getEntries() {
        return statusLines;
	}

	/**
	 * Images to be used as spinner animation
	 */
	public Image[] getImages() {
        Image[] imageSet = new Image[4];
        try {
			for (int i = 0; i < imageSet.length; i++) {
	            imageSet[i] = Image.createImage("/images/connect_gps_" + i + ".PNG");	
			}
			return imageSet;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
     * Task run method to connect with gps.
     */
	public void run() {
		try {
            this.lastChange = System.currentTimeMillis();
            try {
            	// Waits 500 ms before querying the host.
            	Thread.sleep(500);
            }
            catch (InterruptedException e) {}
			this.lastChange = System.currentTimeMillis();
	        // connect runs only when the host is ready; otherwise line 0 is replaced by the linking
	        // message.
	        if (GameHost.isReady()) {
	            GameHost.connect();
	        }
	        else {
	            this.statusLines[0] = I18n.translate("i.gps must be linked");
	        }
	        // Line 1 reflects isRunning whether or not connect was called.
	        if (GameHost.isRunning()) {
	            this.statusLines[1] = I18n.translate("i.connected") + "...";
	        }
	        else {
	            this.statusLines[1] = I18n.translate("i.connection failed");
	        }
            this.lastChange = System.currentTimeMillis();
            try {
            	Thread.sleep(500);
            }
            catch (InterruptedException e) {}
        }
		catch (SecurityException ex) {
			ex.printStackTrace();
			this.statusLines[1] = I18n.translate("i.denied by user") + "...";
		}
		// Reached on both the normal and the denied path.
		this.finished = true;
	}

	/**
	 * The Result of the last loading operation. Not used for connecting.
     *
	 * @return response details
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
	 * Returns the running state of the GPS host.
     *
	 * @return boolean true when running
	 */
	public boolean isRunning() {
        // Reads the host live, not the state at the end of run.
        return GameHost.isRunning();
	}

}
