/*
 * Takes a snapshot using the camera canvas's capture settings and stores it as a JPEG Picture,
 * tagged with the last GPS position when one is available. It then switches the canvas to review
 * mode: pan is reset, save, edit and discard replace the capture command, the video is hidden and
 * the canvas repaints. If the snapshot fails or is denied, the canvas is left unchanged.
 */
package unnamed;

import javax.microedition.media.MediaException;

public final class SnapshotTask implements Runnable { private final CameraCanvas cameraView;

    public SnapshotTask(CameraCanvas cameracanvas) {
        cameraView = cameracanvas;
    }

    public final void run() {
        try {
            CameraSnapshot snapshot = cameraView.capture;
            byte imageBytes[] = snapshot.videoControl.getSnapshot(snapshot.encoding);
            cameraView.backLocked = true;
            Coordinate geolocation = null;
            GameHost host = GameHost.getInstance();
            // A position is attached only when the GPS host exists, is running and has a valid
            // fix. Otherwise the picture's location stays null.
            if(host != null && GameHost.isRunning() && GameHost.isFixValid()) {
                geolocation = GameHost.getLastFix().position;
                Log.log((new StringBuffer()).append("CameraView.capture: recorded location").append(geolocation.toString()).toString());
            }
            cameraView.photoRecord = new Picture(0L, null, null, geolocation, "JPEG", imageBytes);
            cameraView.panX = 0;
            cameraView.panY = 0;
            cameraView.addCommand(cameraView.saveCommand);
            cameraView.addCommand(cameraView.editCommand);
            cameraView.addCommand(cameraView.discardCommand);
            cameraView.removeCommand(cameraView.captureCommand);
            cameraView.videoControl.setVisible(false);
            cameraView.repaint();
        }
        catch(MediaException mediaexception) {
            mediaexception.printStackTrace();
        }
        catch(SecurityException _ex) {
            // A denial leaves the capture command in place, so the user can try again.
            Log.log("CaptureRunner.run: snapshot denied by user");
        }
    }
}
