package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.Task;

public final class MapImageTask extends Task {

	private String apiKey = "YOUR_MAPS_API_KEY";

	private MapFetcher loader;

	private double latitude;

	private double longitude;

	private int zoom;

	private int width;

	private int height;

	private boolean done = false;

	private Image mapImage;

	public MapImageTask(double plat, double plng, int pwidth, int pheight, int zoomLevel) {
		latitude = plat;
		longitude = plng;
		zoom = zoomLevel;
		width = pwidth;
		height = pheight;
		loader = new MapFetcher(apiKey);
	}

	public final long getInterval() {
		return loader.getLastUpdate();
	}

	public final String[] getEntries() {
		return loader.getLog();
	}

	public final boolean isReady() {
		return done;
	}

	public final boolean isRunning() {
		return loader.isSucceeded();
	}

	public final NetResult getResult() {
		return new NetResult(new Object[] { mapImage });
	}

	/**
	 * Get this logic for animation.
	 * 
	 * @return Array of images for animating.
	 */
	public final Image[] getImages() {

		// Array of images.
		Image[] retImages = new Image[4];

		// Iterator.
		int i = 0;

		// Attempt to load images from resources.
		try {
			for (i = 0; i < retImages.length; i++) {
				retImages[i] = Image.createImage("/images/connect_server_" + i
						+ ".PNG");
			}

		}
		// Output error and return null immideately on unexpected read error.
		catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}

		// Return array of images.
		return retImages;
	}

	public final void run() {
		mapImage = loader.fetchMap(width, height, latitude, longitude, zoom, "jpg");
		done = true;
	}
}
