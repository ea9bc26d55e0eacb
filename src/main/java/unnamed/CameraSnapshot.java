/*
 * Picks a snapshot encoding for a requested picture size and stores it in encoding. The encodings
 * come from the space-separated video.snapshot.encodings system property. Entries whose parsed
 * encoding is jpeg are preferred, and the one whose area() lies closest to width*height is chosen.
 * getEncoding returns the stored value with a prefix, so it reflects the last setPictureSize call
 * or the jpeg default. On platforms whose name contains nokia, the requested size is appended when
 * the chosen string has no width.
 */
package unnamed;

import javax.microedition.media.control.VideoControl;

/**
 * Chooses the snapshot encoding for a JSR 135 compliant camera.
 */
public final class CameraSnapshot {
    VideoControl videoControl;
    /**
     * Used unchanged when the property is absent or empty.
     */
    String encoding = "encoding=jpeg";
    
    /**
     * Sets the picture size.
     * 
     * @param width width to aim for
     * @param height height to aim for
     */
    public final void setPictureSize(int width, int height) {
        int smallest = width * height;
        String encs = System.getProperty("video.snapshot.encodings");
        Log.log("JsrEnabledCamera.setPictureSize, video.snapshot.encodings: " + encs);
        if (encs != null && encs.length() > 0) {
            StringTokenizer st = new StringTokenizer(encs, " ");
            String[] encodings = st.tokens();
            EncodingParams[] params = new EncodingParams[encodings.length];
            // This is the fallback if neither pass below picks a candidate.
            encoding = encodings[0];

            for (int i = 0; i < encodings.length; i++) {
                params[i] = new EncodingParams(this, encodings[i]);
            }
            
            Integer bestChoice = null;

            // First check for closest jpeg encoding
            int dif = smallest;
            for (int i = 0; i < params.length; i++) {
                if (params[i].encoding != null
                        && params[i].encoding.equals("jpeg")) {
                    int newDif = abs(smallest - params[i].area());
                    if (newDif <= dif) {
                        dif = newDif;
                        bestChoice = new Integer(i);
                    }
                }
            }

            // Now just fetch the encoding that has the least difference
            if (bestChoice == null) {
                dif = smallest;
                for (int i = 0; i < params.length; i++) {
                    int newDif = abs(smallest - params[i].area());
                    if (newDif <= dif) {
                        dif = newDif;
                        bestChoice = new Integer(i);
                    }
                }
            }
            if (bestChoice != null) {
                encoding = params[bestChoice.intValue()].toString();
            }
            
        }
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.toLowerCase().indexOf("nokia") != -1) {
        	if (encoding.indexOf("width") == -1)
        			encoding += "&width=" + width + "&height=" + height;
        }
        Log.log("JsrEnabledCamera.setPictureSize: " + getEncoding());
    }
    
    /**
     * Returns the image's encoding, prefixed with "(jsr135)".
     * 
     * @return the encoding.
     */
    public final String getEncoding() {
        return "(jsr135)" + encoding;
    }
    
    private static int abs(int i) {
        if (i > 0) {
            return i;
        } else {
            return i * -1;
        }
    }
}
