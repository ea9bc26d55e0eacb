/*
 * Probes once what the handset supports and caches each answer as a Boolean in a Hashtable under a
 * short key, read through isSupported. getInstance builds the single instance on its first call
 * and runs every probe then. Probes look for optional API classes by name and read system
 * properties. Keys never probed read as false.
 */
package no.syneria.wegolf.client;

import java.util.Hashtable;

import javax.microedition.media.Manager;

import unnamed.Log;

public final class PhoneCapabilities {
    public static boolean initialized = false;
    private static PhoneCapabilities instance = null;
    private Hashtable capabilities = new Hashtable();

    private PhoneCapabilities() {
    }

    /**
     * Joins all HTTP content types, each followed by a space, and looks for an image/jpeg or
     * image/jpg substring anywhere in that text.
     */
    private void checkHttpJpeg() {
        boolean jpegSupported = false;
        if (isClassAvailable("javax.microedition.media.Manager")) {
            // Manager is only called after its class was found, so on phones without the media API
            // the flag stays false.
            String[] contentTypes = Manager.getSupportedContentTypes("http");
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < contentTypes.length; ++i) {
                buffer.append(contentTypes[i]).append(" ");
            }

            if (buffer.toString().indexOf("image/jpeg") != -1 || buffer.toString().indexOf("image/jpg") != -1) {
                jpegSupported = true;
            }

            Log.log(new StringBuffer().append("PhoneCapabillities.checkHttpJpg: ").append(buffer.toString()).toString());
        }

        Log.log(new StringBuffer().append("PhoneCapabillities.checkHttpJpg: jpeg supported: ").append(jpegSupported).append(" ").toString());
        this.capabilities.put("http_jpg", new Boolean(jpegSupported));
    }

    private void checkBluetooth() {
        Log.log("PhoneCapabilities.checkBluetooth");
        this.capabilities.put("btooth", new Boolean(isClassAvailable("javax.bluetooth.LocalDevice")));
    }

    private void checkJsr179() {
        Log.log("PhoneCapabilities.checkJsr179");
        this.capabilities.put("jsr179", new Boolean(isClassAvailable("javax.microedition.location.LocationProvider")));
        this.capabilities.put("landmark_store", new Boolean(isClassAvailable("javax.microedition.location.LandmarkStore")));
    }

    /**
     * Catches Error as well as Exception because a missing optional API may surface as an Error
     * rather than ClassNotFoundException.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Error error) {
        } catch (Exception exception) {
        }

        return false;
    }

    /**
     * An unknown key gives false rather than a NullPointerException from unboxing.
     */
    public static boolean isSupported(String key) {
        Object value = getInstance().capabilities.get(key);
        if (value == null) {
            return false;
        } else {
            return (Boolean)getInstance().capabilities.get(key);
        }
    }

    public static PhoneCapabilities getInstance() {
        if (instance == null) {
            PhoneCapabilities caps = new PhoneCapabilities();

            // The instance must be stored before probing: the gps check below calls isSupported,
            // which calls getInstance again, and with instance still null that would start the
            // probing over and recurse.
            instance = caps;
            caps.checkBluetooth();
            Log.log("PhoneCapabilities.checkSMS");

            caps.capabilities.put("sms", new Boolean(isClassAvailable("javax.wireless.messaging.MessageConnection")));

            Log.log("PhoneCapabilities.checkCamera");
            boolean camera = false;
            boolean cameraControl = false;
            if (isClassAvailable("javax.microedition.media.Manager")) {
                String videoCapture;
                // The camera counts only when this property reads "true" in any letter case; a
                // missing property leaves both camera flags false.
                if ((videoCapture = System.getProperty("supports.video.capture")) != null) {
                    camera = videoCapture.toLowerCase().equals("true");
                }

                if (camera) {
                    cameraControl = isClassAvailable("javax.microedition.amms.control.camera.CameraControl");
                }
            }

            caps.capabilities.put("camera", new Boolean(camera));
            caps.capabilities.put("camera_control", new Boolean(cameraControl));


            caps.checkJsr179();
            if (!caps.capabilities.containsKey("jsr179")) {
                caps.checkJsr179();
            }

            if (!caps.capabilities.containsKey("btooth")) {
                caps.checkBluetooth();
            }

            if (!caps.capabilities.containsKey("comPortGps")) {
                Log.log("PhoneCapabilities.checkComPortGPS");
                // Only the property's presence is tested, so even an empty port list marks a
                // serial GPS as possible.
                String commPorts = System.getProperty("microedition.commports");
                caps.capabilities.put("comPortGps", new Boolean(commPorts != null));
            }

            // GPS counts as available when any of the three connection routes was found.
            boolean gps = isSupported("btooth") || isSupported("jsr179") || isSupported("comPortGps");
            caps.capabilities.put("gps", new Boolean(gps));

            if (!caps.capabilities.containsKey("touch")) {
                // A BlankCanvas is built only so it can be asked whether pointer events are
                // available.
                BlankCanvas canvas = new BlankCanvas(caps);
                caps.capabilities.put("touch", new Boolean(canvas.hasPointerEvents()));
            }

            caps.checkHttpJpeg();
        }

        return instance;
    }
}
