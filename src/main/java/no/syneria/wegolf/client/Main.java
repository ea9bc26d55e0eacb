/*
 * The MIDlet entry point. The first startApp builds the controller and shows a splash view driven
 * by it. Each later startApp, such as after a pause, either replays the controller's pending
 * action through the navigator or shows the menu with code 0. The controller is created only in
 * showSplash, so the resume branch needs the first start to have run.
 */
package no.syneria.wegolf.client;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Log;
import unnamed.MonitoredActivityView;

/**
 * The main MIDlet. Shows a splash screen on first start.
 */
public class Main extends MIDlet {

	private AppController controller;
	private boolean firstStart = true;

	protected void startApp() {
		Log.log("Main.startApp: was called");

		if (firstStart) {
			firstStart = false;
			showSplash();
		} else {
			// Resume a pending action if there is one, else show the menu
			if (controller.getPending() == null) {
				controller.navigator.handleMenuCommand(0);
			} else {
				PendingEntry pe = controller.getPending();
				controller.navigator.dispatchAction(pe.actionCode, pe.payload);
			}
		}
	}

	public void showSplash() {

		controller = new AppController(this);

		final MonitoredActivityView splash =
				new MonitoredActivityView(controller.navigator, true);

		Image logo = null;
		// The logo path comes from the Splash app property or a bundled default; if the image
		// can't be created, the splash starts without it.
		String logoName = getAppProperty("Wegolf-Splash");
		if (logoName == null)
			logoName = "/images/wegolf.png";

		try {
			logo = Image.createImage(logoName);
		} catch (IOException e) {
		}
		if (logo != null)
			splash.startWithImage(controller, null, logo, 0, 3);
		else
			splash.startWithCodes(controller, null, 0, 3);
		Display.getDisplay(this).setCurrent(splash);
	}

	protected void pauseApp() {
		Log.log("Main.pauseApp");
	}

	protected void destroyApp(boolean unconditional) {
		Log.log("Main.destroyApp");
	}
}
