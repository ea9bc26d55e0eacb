/*
 * Sends the named pictures to the server, each at most once, as a task that does its work in a
 * single run. run loads the config and its picture log and sends each listed picture that the log
 * lacks and the device still holds. It logs a send time for each request that is still running and
 * saves the config only when something was logged.
 */
package unnamed;

import java.util.Vector;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.Task;

public final class MonitoredPictureSender extends Task {

	private String[] pictureNames;
	private Vector sentPictures;
	private boolean finished = false;
	private AppController client;
	
	public MonitoredPictureSender(AppController client, String[] pictureNames) {
		this.client = client;
		this.pictureNames = pictureNames;
		sentPictures = new Vector();
	}

    public final long getInterval() {
		return 0;
	}

	/**
	 * Copies every name that run has reached, skipped ones included, so it lists the names handled
	 * rather than the names uploaded.
	 */
	public final String[] getEntries() {
		String[] result = new String[sentPictures.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = (String)sentPictures.elementAt(i);
		}
		return result;
	}

	/**
	 * A null name or a null array gives false.
	 */
	private static boolean contains(String name, String[] pictureNames) {
		if(name!=null&&pictureNames!=null) {
			for(int i = 0; i < pictureNames.length; i++) {
				if(name.equals(pictureNames[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public final void run() {
		
		Config newConf = client.loadConfig();
		
		PictureLog pl = newConf.getPictureLog();
		
		boolean wasSent = false;
		
		String[] currentPictureNames = client.getPictures();
		
		for(int i = 0; i<pictureNames.length; i++) {
			// add this picture to the lis of sent pictures
			sentPictures.addElement(pictureNames[i]);
			long nowTime = System.currentTimeMillis();
			Log.log("MonitoredSendPictures.run: sending: "+pictureNames[i]);
			String[] singlePicture = {pictureNames[i]};
			// only send pictures not already sent
			if(!pl.hasKey(pictureNames[i]) && contains(pictureNames[i], currentPictureNames)) {
				// only store pictures which is available in the local record store
				ServerConnectWorker storePictureTask = client.buildStoreRequest(singlePicture, "Picture");
				storePictureTask.run();
				// Only a request still running after run() counts as sent; any other picture stays
				// out of the log, so a later run would try it again.
				if(storePictureTask.isRunning()) { // the request was sent and running...
					pl.putLong(pictureNames[i], System.currentTimeMillis());
					wasSent = true;
				}
			} else {
				Log.log("MonitoredSendPictures.run: sending: "+pictureNames[i]+" was skipped...");
			}
		}
		if(wasSent) {
			// save the config record
			client.saveConfig(newConf);
		}
		finished = true;
	}
	public final boolean isReady() {
		return finished;
	}

	public final NetResult getResult() {
		return null;
	}

	/**
	 * Always true, whether or not run has finished; isReady reports completion.
	 */
	public final boolean isRunning() {
		return true;
	}	
}
