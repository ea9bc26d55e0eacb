/*
 * Closes the static SmsServer connection if one is open, then clears that connection and the
 * shared instance even when closing fails.
 */
package unnamed;

import java.io.IOException;

	public final class ConnectionCloser implements Runnable {
		public ConnectionCloser(SmsServer server) {
		}

		public final void run() {
			if (SmsServer.serverConnection != null) {
				try {
					SmsServer.serverConnection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SmsServer.serverConnection = null;
				// Make sure we create the instance again.
				SmsServer.instance = null;
			}
		}

	}
