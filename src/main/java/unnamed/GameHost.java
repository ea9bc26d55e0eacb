/*
 * Static front for location services that forwards every query and control call to one backend
 * provider, which getInstance creates lazily. The backend is a simulator started on its own thread
 * when useSimulator is set, GpsLocationProvider2 when mode is 1, and GpsLocationProvider
 * otherwise. setMode and reset disconnect and drop the backend, so the next getInstance chooses
 * again. Most forwarding methods need the backend in place, so call getInstance first;
 * isInitialized and isRunning check for it.
 */
package unnamed;

public final class GameHost {

	private static boolean useSimulator = false;
	private static LocationProvider2 backend;
        private static int mode = 0;

    /**
     * Dropping the backend here matters because getInstance only builds one when none exists, so
     * without it the old provider would stay in use after a mode change.
     */
    public static void setMode(int mode) {
        if (backend != null) {
            backend.disconnect();
            backend = null;
        }
        GameHost.mode = mode;
    }

	protected GameHost() {
	}

	public static boolean isInitialized() {
		return backend != null;
	}

	public static void setConnectionUrl(String connectionUrl) {
            backend.setConnectionUrl(connectionUrl);
        }

	public static boolean isReady() {
		return backend.hasConnectionUrl();
	}

	public static void connect() {
                backend.connect();
	}

	public static void startReading() {
            
            backend.startReading();
        }

	/**
	 * Unlike setMode, this also clears the shared instance and puts mode back to 0, so the next
	 * getInstance builds the default GpsLocationProvider.
	 */
	public static void reset() {
            backend.disconnect();
            backend = null;
            instance = null;
            mode = 0;
        }

	public static void addListener(LocationListener2 listener) {
            backend.addListener(listener);
        }

	public static GpsLocation getLastFix() {
            return backend.getLastFix();
	}

	public static GpsLocation getFixWithin(long timeout) {
            return  backend.getFixWithin(timeout);
	}

	public static GameHost getInstance() {
		if (instance == null) {
			instance = new GameHost();
		}
		// useSimulator is checked before mode, so when it is set the simulator wins whatever the
		// mode value.
		if (backend == null) {
                    if (useSimulator) {
			backend = SimulatedLocationProvider.createInstance();
                        // The simulator must run on its own thread; the cast is needed because
                        // backend is typed as LocationProvider2.
                        new Thread((SimulatedLocationProvider) backend).start();
                    }
                    else if (mode == 1) {
                        backend =  GpsLocationProvider2.getInstance();
                    }
                    else {
                        backend = GpsLocationProvider.createInstance();
                    }
		}
		return instance;
	}

	private static GameHost instance;

	public static boolean isRunning() {
		return backend != null && backend.isConnected();
	}

	public static boolean isFixValid() {
		return backend.isFixValid();
	}

	public static int getSatelliteCount() {
		return backend.getSatelliteCount();
	}

	public static int getAccuracy() {
		return backend.getAccuracy();
	}

	public static GpsLocation[] getFixHistory() {
		return backend.getFixHistory();
	}

	public static void recordFix() {
            backend.recordFix();
	}

}
