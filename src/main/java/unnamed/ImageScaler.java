package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Scales images with nearest-neighbour resampling. Each result is a new image, and alpha is kept.
 * An instance holds one SMS: the phone number and the text.
 */
public class ImageScaler {

	public String number;
	public String text;

	public ImageScaler(String number, String text) {
		this.number = number;
		this.text = text;
	}

	public ImageScaler() {
	}

	/**
	 * Resize the given image to the new upscaledWidth
	 */

	public static Image scaleToWidth(final Image source, final int upscaledWidth) {
		final int srcW = source.getWidth();
		final int srcH = source.getHeight();

		// The width is rounded down through a double, so newW can come out one below
		// upscaledWidth. Example: 200x100 to 300 gives scale 1.5 and a 300x150 image.
		final double scale = ((double) upscaledWidth) / srcW;

		final int newW = (int) (scale * srcW);
		final int newH = (int) (scale * srcH);

		return resample(source, newW, newH);

	}

	/**
	 * Resize the given image to fit within the given bounds, keeping its aspect ratio
	 */
	public static Image fitWithin(final Image source, final int upscaledWidth, int upscaledHeight) {
		final int srcW = source.getWidth();
		final int srcH = source.getHeight();

		// Takes the smaller ratio so both sides fit. Example: 200x100 into 100x100 gives min(0.5,
		// 1.0) = 0.5 and a 100x50 image.
		final double scale = Math.min( ((double) upscaledWidth) / srcW,  ((double) upscaledHeight) / srcH);

		final int newW = (int) (scale * srcW);
		final int newH = (int) (scale * srcH);

		return resample(source, newW, newH);

	}

	/**
	 * dstW and dstH must be positive, because both are divisors below and zero throws
	 * ArithmeticException.
	 */
	public static Image resample(final Image source, final int dstW, final int dstH) {
		// Nearest-neighbour resampling, accumulating the integer division error.

		// Retrieve all the pixels in the source image.

		// src[x + y*srcWidth] contains pixel (x,y).
		final int srcH = source.getHeight();
		final int srcW = source.getWidth();

		final int[] pixels = new int[srcH * source.getWidth()];
		((Image)source).getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

		final int[] dest = new int[dstW * dstH];

		// Step to the next destination row; the row just walked already advanced one source row.
		final int rowInc = (srcH / dstH) * srcW - srcW;
		final int leftoverRowStep = srcH % dstH;
		// Example: srcW 10, dstW 4 gives a step of 2 with leftover 2, so pixels 0, 2, 5 and 7 are
		// read and pos ends at 10, the start of the next row. When upscaling, the step is 0 and
		// pixels repeat.
		final int interpolationW = srcW / dstW;
		final int leftoverW = srcW % dstW;

		int dPos = 0;
		int pos = 0;
		// Leftover error after interpolation.
		int leftoverH = 0;
		for (int y = dstH; y > 0; y--) {
			int l = 0;
			for (int x = dstW; x > 0; x--) {
				dest[dPos++] = pixels[pos];
				pos += interpolationW;
				l += leftoverW;
				if (l >= dstW) {
					l -= dstW;
					pos++;
				}
			}

			pos += rowInc;
			leftoverH += leftoverRowStep;
			if (leftoverH >= dstH) {
				leftoverH -= dstH;
				pos += srcW;
			}
		}

		return Image.createRGBImage(dest, dstW, dstH, true);
	}

}
