/*
 * Shows a waiting screen while a Task runs on its own thread, then moves the app on through
 * WindowControl.dispatchAction. A caller builds a ScreenTransition, by createResult or a startWith
 * helper, and calls start, which loads the logo, installs a Cancel command and launches run on a
 * new thread. run starts the Task, polls it for new message entries and readiness, then picks a
 * target and arguments from the ScreenTransition by the Task's state, adding the Task result.
 * Cancel stops the polling through the shared cancelled flag and dispatches the secondary or
 * alternate target instead.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.Task;

/**
 * Canvas shown while a background Task is running.
 * While the Task is running its message entries are continuously polled
 * and the newest entry is shown to the user.
 */

public final class MonitoredActivityView extends Canvas implements Runnable, CommandListener {
	private Task activity;
	/**
	 * Latest Task entries, replaced by run whenever the Task's interval counter grows; paint shows
	 * only the last element.
	 */
	private String messages[] = null;
	private Image logo = null;
	private Image background;
	private Command cancelCommand;
    private int width;
    private int height;
    private WindowControl listener;
    private long repaintInterval = 800;
    /**
     * start sets this before adding the Cancel command and starting the thread, so both
     * commandAction and run always find it set.
     */
    private ScreenTransition result;
    private boolean cancelled = false;

    /** 
     * Creates a ScreenTransition bound to this view.
     * @return ScreenTransition 
     */
    public final ScreenTransition createResult() {
        // The caller fills in the ids and params of the returned ScreenTransition and passes it to
        // start.
        return new ScreenTransition(this);
    }
    
    
    public MonitoredActivityView(final WindowControl listener) {
        width = getWidth();
        height = getHeight();
        this.listener = listener;
    }
    
    
    public MonitoredActivityView(final WindowControl listener, final boolean fullScreen) {
        this.setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        this.listener = listener;
    }
    
    
    /**
     * Start the Timer thread and the associated Task.
     * @param activity Task
     * @param result ScreenTransition
     */
    public final void start(final Task activity, final ScreenTransition result) {
        this.activity = activity;
    	this.result = result;
    	cancelCommand = new Command(I18n.translate("a.cancel"), Command.CANCEL, 0);
        // The logo is scaled to nine tenths of the width, e.g. 240 px gives 216 px; paint's plain
        // branch needs it, so start or sizeChanged must have run before that branch paints.
        logo = ImageScaler.scaleToWidth(AppController.loadImage("/images/desktop/WegolfLetters.png"),
                					    width - (width / 10));

        addCommand(cancelCommand);
        setCommandListener(this);
    	new Thread(this).start();
    }
    
    
    /**
     * Convenience wrapper to start MonitoredActivities.
     * @param activity Task
     * @param title String
     * @param screenCode int
     * @param menu int
     */
    public final void startWithCodes(Task activity, String title, int screenCode, int menu) {
        ScreenTransition codes = new ScreenTransition(this);
        
        // screenCode becomes primaryId, used by run while the Task still reports running, and menu
        // becomes secondaryId, the Cancel target.
        codes.primaryId = new Integer(screenCode);
        codes.secondaryId = new Integer(menu);
        start(activity, codes);
    }
    
    
    public final void startWithImage(Task activity, String title, Image img, int screenCode, int menu) {
        width = getWidth();
        height = getHeight();
        
        // The backdrop is scaled to 95% of the refreshed width, e.g. 240 px gives 228 px; once
        // set, paint shows the toned background and this image instead of logo and messages.
        background = ImageScaler.scaleToWidth(img, width - (width / 20));
    	ScreenTransition codes = new ScreenTransition(this);
        
        codes.primaryId = new Integer(0);
        codes.secondaryId = new Integer(3);
       start(activity, codes);
    }
    
    
    public final void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            Log.log("MonitoredActivityView.commandAction. Cancel Command was pressed");
            // The flag makes run return without a second dispatch. The cancel target is
            // secondaryId, or alternateId when secondaryId is null, so one of them must be set.
            cancelled = true;
            listener.dispatchAction(result.secondaryId != null ? result.secondaryId.intValue() : result.alternateId.intValue(), 
                    	   			result.secondaryId != null ? result.secondaryParams : result.alternateParams);
        } 
    }	
    	
    	
    public final void paint(final Graphics canvas) {
        if (background != null) {
            canvas.drawImage(ToneImages.getToned(width, height, 0, false), 0, 0, Graphics.TOP | Graphics.LEFT);
            canvas.drawImage(background, (width - background.getWidth()) / 2, (height - background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            canvas.setColor(0, 0, 0);
            canvas.fillRect(0, 0, width, height);
            // Anchored at its top, the logo ends exactly at mid-height and the latest message
            // starts one font line below, e.g. height 320 and font height 16 put the logo bottom
            // at 160 and the text top at 176.
            canvas.drawImage(logo, width / 2, (height / 2) - logo.getHeight(), Graphics.TOP | Graphics.HCENTER);
            canvas.setColor(255, 255, 255);

            int iconHeight = Font.getDefaultFont().getHeight();
            int bottomLine = (height / 2) + iconHeight; 
            int pos = width / 2;
            if (messages != null) {
            	canvas.drawString(messages[messages.length - 1], pos, bottomLine, Graphics.TOP | Graphics.HCENTER);
            }
        }                    
    }
   
   
    protected final void sizeChanged(final int w, final int h) {
        super.sizeChanged(w, w);
    	width = w;
    	height = h;
        // The logo is rescaled from the source image for the new width, keeping the nine-tenths
        // ratio used by start.
        logo = ImageScaler.scaleToWidth(AppController.loadImage("/images/desktop/WegolfLetters.png"), 
        					 	        width - (width / 10));
    }
    
    
    public final void run() {
        boolean ready = false;
        long version, currentVersion;
       
        activity.getImages();
           
        Thread t = new Thread(activity);
        t.start();
        // The reading taken right after the Task starts is the baseline; entries are copied only
        // when a later reading exceeds it, so an unchanged value costs no copy.
        currentVersion = activity.getInterval();
        
        while (!ready && !cancelled) {
            try {
                if ((version = activity.getInterval()) > currentVersion) {
                	messages = activity.getEntries();
                    currentVersion = version;
                }
                repaint();
                // The loop ends on isReady, on cancel, or on interruption, which counts as ready;
                // each pass sleeps repaintInterval, so readiness can be noticed up to 800 ms late.
                ready = activity.isReady();
                Thread.sleep (repaintInterval);
            } catch (InterruptedException e) {
                ready = true;
            }
        }
        
        if (cancelled)
        	return;

        // isRunning is checked first, so a cancelable Task that still reports running takes the
        // primary route.
        if (activity.isRunning()) {
            // When primaryParams is null and there is a result, a new ArgMap carries it under
            // MonActivity.netResult; otherwise a non-null result is added to primaryParams and
            // primaryParams is dispatched as it stands, possibly null.
            if (result.primaryParams == null && activity.getResult() != null)
            	listener.dispatchAction(result.primaryId.intValue(), new ArgMap("MonActivity.netResult", activity.getResult()));
            else {
                if (activity.getResult() != null)
            	    result.primaryParams.set("MonActivity.netResult", activity.getResult());
            	listener.dispatchAction(result.primaryId.intValue(), result.primaryParams);
            }
        } else if (activity.isCancelable()){
            if (result.resolveFallback() == null && activity.getResult() != null)
            	listener.dispatchAction(result.fallbackId != null ? result.fallbackId.intValue() : result.resolveId(), 
        								new ArgMap("MonActivity.netResult", activity.getResult()));
            else  {
                if (activity.getResult() != null)
            	    result.resolveFallback().set("MonActivity.netResult", activity.getResult());
            	listener.dispatchAction(result.fallbackId != null ? result.fallbackId.intValue() : result.resolveId(), 
            				   	        result.resolveFallback());
            }
            
        } else {
            if (result.resolveTarget() == null && activity.getResult() != null)
            	listener.dispatchAction(result.resolveId(), new ArgMap("MonActivity.netResult", activity.getResult()));
            else {
                if (activity.getResult() != null)
            	    result.resolveTarget().set("MonActivity.netResult", activity.getResult());
            	listener.dispatchAction(result.resolveId(), result.resolveTarget());
            }
        }
    }
}
