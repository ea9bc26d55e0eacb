/*
 * Turns integer action codes into screens and handler calls for the whole MIDlet.
 * handleMenuCommand(1) must run first: it creates the handler objects, choosing GPS or non-GPS
 * course and round handlers, and probes phone input. handleMenuCommand(0) builds the icon desktop,
 * or sends the user to setup codes when no user name or config date exists. dispatchAction applies
 * a one-shot redirect stored in ActionRegistry, lets Entitlements.filterFeature replace
 * unauthorized codes, handles a few small codes itself and hands ranges of a hundred to the
 * handlers. Both methods clear the pending action on entry and record a new one before delegating.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.Entitlements;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/**
 * Central coordinator that implements the control flow.
 *
 */
public final class WindowControl {
    
    public MIDlet midlet;
    public Display display;
    public AppController app;
    
    private String appName = null;
    
    /**
     * These handlers stay null until handleMenuCommand(1) creates them; gpsHandler is created only
     * on phones that report GPS support.
     */
    private PlayerActions         playerActions;
    
    private CourseHandler2         courseHandler;
    private MenuController        menuController;
    private PictureController	  pictureController;
    private RoundActionHandler    roundHandler;
    private GpsHandler            gpsHandler;
    private DebugController       debugController;
    private LicenseFlow			  licenseFlow;
    private TrackMenuController   trackMenuController;
    /**
     * Result of the '*' phone-number probe in handleMenuCommand(1).
     */
    public static boolean starInputSupported = true;
    
    public WindowControl(MIDlet midlet, AppController app) { 
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.app = app; 
        // Application name from the MIDlet-Name attribute, used in the exit question.
        appName = this.midlet.getAppProperty("MIDlet-Name");
    }
    
    

    public final void showError(String title, String message) {
        Alert alert = new Alert(title, message, null, AlertType.ERROR);
        // FOREVER keeps the error up until the user dismisses it; showInfo keeps the platform
        // default timeout and showTimedInfo takes one in milliseconds.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    
    public final void showInfo(String title, String message) {
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			display.setCurrent(alert);
    }
    
    
    public final void showTimedInfo(int timeout, String title, String message) {
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			alert.setTimeout(timeout);
			display.setCurrent(alert);
    }
    

    public final AppController getApp() {
        return app;
    }
    
    
    public final void handleMenuCommand(int cInfo) {
        Log.log("WindowControl.menuAction was called: " + cInfo);
        app.clearPending();
        
        // Returning to the main menu drops any waiting intercept so it cannot redirect a later
        // action.
        if (cInfo == 0 && ActionRegistry.contains("INTERCEPT_MENU_ACTION"))
            ActionRegistry.remove("INTERCEPT_MENU_ACTION");
        
        // Code 1 is the start-up step: it builds every handler and configures input, and shows no
        // screen.
        if (cInfo == 1) {
        	TrackMenuController.init(display);
        	trackMenuController = new TrackMenuController(this);
            playerActions = new PlayerActions(this);
            menuController = new MenuController(this);
            licenseFlow = new LicenseFlow(this);
            
            PhoneCapabilities.getInstance();
            // With GPS, courseHandler and roundHandler get CourseHandler and RoundMenuHandler and
            // gpsHandler is created; without it, CourseHandler2 and RoundActionHandler are used.
            if (PhoneCapabilities.isSupported("gps")) {
    		    courseHandler = new CourseHandler(this);
            	roundHandler = new RoundMenuHandler(this);
            	gpsHandler = new GpsHandler(this);
            	Config cfg = app.loadConfig();
            	// GPS starts at start-up only when the stored config has a date.
            	if (cfg.getDate() != null)
            		app.startGps();
            } else {
            	courseHandler = new CourseHandler2(this);
            	roundHandler = new RoundActionHandler(this);            	
            }
            pictureController = new PictureController(this);
            debugController = new DebugController(this);
            // Probe whether the phone accepts '*' in a phone number field
            starInputSupported = true;
            try {
            	// MIDP rejects an initial value that breaks the field's constraints with
            	// IllegalArgumentException, so the catch marks '*' as unsupported.
            	new TextField("Test", "*", 2, TextField.PHONENUMBER);
			} catch (IllegalArgumentException e) {
				Log.log("WindowControl.configPhoneInput: phone does not support '*' in phone no");
				starInputSupported = false;
			}
				
			// The version separator becomes '*' only when the phone accepts it in number fields,
			// otherwise '.'.
			if (starInputSupported) {
				VersionStrings.separator = "*";
			} else {
				VersionStrings.separator = ".";
			}
			app.loadConfig();
			
            return;
        }
        
        if (cInfo == 0) {
        	// Setup comes before the desktop: 805 when no user name is known, 809 when the config
        	// has no date.
        	if (app.resolveUserName() == null) {
        		dispatchAction(805, null);
        	} else {
        	    Config cfg = app.loadConfig();
            	if (cfg.getDate() == null) {
            		dispatchAction(809, null);
            	} else {
        			// Every label gets the pixel width of "Players" in the small bold system font
        			// as a shared layout width.
        			int len = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("Players");
        		
	        		Image coursesIcon = null;
	        		Image aboutIcon = null;
	        		Image helpIcon = null;
	        		Image exitIcon = null;
	        		Image settingsIcon = null;
	        		Image playerIcon = null;
	        		Image roundIcon = null;
	        		
	        		coursesIcon  = AppController.loadImage("/images/desktop/Courses.png");
	        		playerIcon   = AppController.loadImage("/images/desktop/Players.png");
	        		roundIcon    = AppController.loadImage("/images/desktop/Rounds.png");
	        		settingsIcon = AppController.loadImage("/images/desktop/Tools.png");
	        		aboutIcon    = AppController.loadImage("/images/desktop/About.png");
	        		helpIcon     = AppController.loadImage("/images/desktop/Help.png");
	        		exitIcon     = AppController.loadImage("/images/desktop/Exit.png");
	        		Image buyIcon	 = AppController.loadImage("/images/desktop/Buy.png");
	        		
	        		Vector cells = new Vector();
	        		
	        		// The shop cell appears first and only while a payment is due.
	        		if (licenseFlow.isPaymentDue())
	        		    cells.addElement(new LabeledIcon(buyIcon, buyIcon, I18n.translate("m.shop"), 
	        		    		 					     new ArgMap("NextAction", new Integer(826)), len));
	        		
	        		// Each cell carries its target under NextAction: courses 201, rounds 100,
	        		// players 301, settings 700, help 6, about 720 and exit 3.
	        		cells.addElement(new LabeledIcon(coursesIcon, coursesIcon, I18n.translate("m.courses"), 
						 					         new ArgMap("NextAction", new Integer(201)), len));

	        		cells.addElement(new LabeledIcon(roundIcon, roundIcon, I18n.translate("m.rounds"), 
	        						                 new ArgMap("NextAction", new Integer(100)), len));

	        		cells.addElement(new LabeledIcon(playerIcon, playerIcon, I18n.translate("m.players"),
	        	                                     new ArgMap("NextAction", new Integer(301)), len));
	        		
	        		cells.addElement(new LabeledIcon(settingsIcon,  settingsIcon,  I18n.translate("m.settings"), 
	        						  				 new ArgMap("NextAction", new Integer(700)), len));
	        		
	        		// The help cell feeds code 6 in dispatchAction: with no nextBack, nextOK 0 is
	        		// the main-menu code and text supplies the welcome page.
	        		ArgMap helpActionMap = new ArgMap("NextAction", new Integer(6));
	        		helpActionMap.set("nextOK", new Integer(0));
	        		helpActionMap.set("text", I18n.translate("h.welcome"));
	        		cells.addElement(new LabeledIcon(helpIcon, helpIcon, I18n.translate("a.help"), 
						  				 			   helpActionMap, len));
	        		
	        		cells.addElement(new LabeledIcon(aboutIcon, aboutIcon, I18n.translate("m.about"), 
	        	  								     new ArgMap("NextAction", new Integer(720)), len));
	        		
 	        		cells.addElement(new LabeledIcon(exitIcon,   exitIcon,   I18n.translate("m.exit"),
	        					                     new ArgMap("NextAction", new Integer(3)), len));
 	        		DesktopCanvas2 menuCanvas;
 	        		menuCanvas = new DesktopCanvas2();
	        		menuCanvas.setItems(cells, new NextActionListener2(this));
	        		display.setCurrent(menuCanvas);
            	}
        	}
        	return;
        }
        
        // Codes not handled above are recorded as pending before routing.
        app.setPending(cInfo, null);
        
        if (cInfo == 301) { 						 
        	courseHandler.handleCommand(cInfo, null);
            return;
        }
        if (cInfo >= 200 && 
			cInfo <= 299) {
        	courseHandler.handleCommand(cInfo, null);
            return;
        }
        
        if (cInfo >= 100 && 
    			cInfo <= 199) {
        	roundHandler.handleAction(cInfo, null);
            return;
        }
        
        if (cInfo >= 400 && 
     	    cInfo <= 499) {
        	gpsHandler.handleAction(cInfo, null);
            return;
        }
        
        // Code 4 edits the phone number, which the config stores as the player name and code 5
        // saves back; a missing config or name shows an empty field.
        if (cInfo == 4) {
        	PhoneConfigForm form = new PhoneConfigForm(this);
        	Config cfg = app.loadConfig();
        	String phoneNo = cfg != null ? cfg.getPlayerName() : "";
        	if (phoneNo == null) phoneNo = "";
        	form.setPhoneNumber(phoneNo);
        	display.setCurrent(form.getForm());
        	return;
        }
        
        if (cInfo >= 500 && cInfo <= 599) {
            pictureController.handleEvent(cInfo, null);
            return;
        }
        
        // Other codes go through dispatchAction, which clears pending again and applies
        // interception and entitlements.
        dispatchAction(cInfo, null);
    }
    
    
    /**
     * Action dispatcher for moving between views in the system.
     * @param cInfo int        Action code to dispatch on
     * @param message Message  Any message parameters referring to current action
     */
    public final void dispatchAction(int cInfo, Message message) {
        Log.log("WinwodControl.menuAction, (event): " + cInfo);
        
        app.clearPending();
        
        if (cInfo == 0 && ActionRegistry.contains("INTERCEPT_MENU_ACTION"))
            ActionRegistry.remove("INTERCEPT_MENU_ACTION");
        
        /*
         * Check if menu action intercepted: if the action code matches,
         * continue with the registered NextAction and NextEvent.
         */
        if (ActionRegistry.contains("INTERCEPT_MENU_ACTION")) {
            // The stored ArgMap must hold Integer InterceptAction and NextAction and may hold a
            // Message under NextEvent; the entry is removed only on a match, e.g. InterceptAction
            // 700 with NextAction 201 turns one dispatch of 700 into 201 carrying NextEvent.
            ArgMap temp = ActionRegistry.get("INTERCEPT_MENU_ACTION");
            
            if (cInfo == ((Integer) temp.get("InterceptAction")).intValue()) {
                ActionRegistry.remove("INTERCEPT_MENU_ACTION");
                int nextAction = ((Integer) temp.get("NextAction")).intValue();
                Message nextEvent = (Message) temp.get("NextEvent");
                Log.log("WindowControl.menuAction Intercepted menu from [" + cInfo + "] to [" + nextAction + "]");
                cInfo = nextAction;
                message = nextEvent;
            }
        }
        
        // Check for unathorized actions
        int newMenu = Entitlements.filterFeature(cInfo);
        if (cInfo != newMenu) {
            Log.log("WindowControl.menuAction: Unathorized action: " + cInfo);
            cInfo = newMenu;            
        } 

        // Handle menu actions
        if (cInfo == 0) { 
            handleMenuCommand(0);
            return;
        }
        
        if (cInfo == 2) {
            midlet.notifyDestroyed();
            return;
        }
        
        if (cInfo == 3) {
        	// The exit question passes codes 2 and 0, which this method handles as quitting and as
        	// the main menu.
        	ConfirmDialog dialog = new ConfirmDialog(this);
        	dialog.showWithCancel(I18n.translate("t.exit"), 
        	        			 I18n.translate("i.exit") + " " + appName + "?",
        			             null, null, 
        			             2, 0);
        	display.setCurrent(dialog.form);
        	return;
        }
        
        if (cInfo == 6) {
			// message must be an ArgMap holding "text". When "nextBack" is present, Back goes
			// there instead of to the nextOK pair.
			ArgMap args  = (ArgMap) message;
			Integer nextOk = null;
			ArgMap nextOkArgs = null;
			// For the help cell's map there is no nextBack, so nextOk is 0 and nextOkArgs is null
			// because no nextOKEvent was set.
			if (null == args.get("nextBack")) {
				nextOk   = (Integer) args.get("nextOK");
				nextOkArgs = (ArgMap) args.get("nextOKEvent");
			} else nextOk = (Integer) args.get("nextBack");
        	
			RichTextScreen screen = new RichTextScreen();
			// nextOK and nextOKEvent always go in as the first pair; the second pair repeats them,
			// or is the nextBack code with no arguments.
			screen.setContent(this, 
					  	 I18n.translate("a.help"), 
					  	 (Integer) args.get("nextOK"), 
					  	 (ArgMap) args.get("nextOKEvent"),
					  	 nextOk, 
					  	 nextOkArgs, 
					  	 (String) args.get("text"));
        	display.setCurrent(screen);
        	return;
        }
        
        if (cInfo == 4) {
        	handleMenuCommand(4);
        	return;
        }
        
        // Codes 0, 2, 3, 4 and 6 have returned by now, so only routed codes become pending.
        app.setPending(cInfo, message);
        
        // Tracks 600s, courses 200s, players 300s, rounds 100s and GPS 400s each return right
        // after their handler.
        if (cInfo >= 600 &&
			cInfo <= 699) {
        	trackMenuController.handleEvent(cInfo, message);
            return;
        }
        
        if (cInfo >= 200 && 
			cInfo <= 299) {
        	courseHandler.handleCommand(cInfo, message);
            return;
        }
        
        if (cInfo >= 300 && 
			cInfo <= 399) {
        	playerActions.handleMessage(cInfo, message);
            return;
        }
        
        if (cInfo >= 100 && 
    			cInfo <= 199) {
        	roundHandler.handleAction(cInfo, message);
            return;
        }
        
        if (cInfo >= 400 && 
     	    cInfo <= 499) {
        	gpsHandler.handleAction(cInfo, message);
            return;
        }       
       
        if (cInfo == 5) {
        	ArgMap args = (ArgMap) message;
        	String phoneNumber = (String) args.get("PhoneNo");
        	// A number shorter than four characters, e.g. 123, reopens the form with an info
        	// alert; 1234 or longer is saved and the main menu shown.
        	if (phoneNumber == null || phoneNumber.length() < 4) {
        		handleMenuCommand(4);
        		showInfo(I18n.translate("t.update failed"), 
        				 I18n.translate("i.please enter a valid phone no"));
        		
        	} else {
	        	Config cfg = app.loadConfig(); 
	        	cfg.setPlayerName(phoneNumber);
	        	app.saveConfig(cfg);
	        	handleMenuCommand(0);
        	}
        }
        
        // Unlike the ranges above, these blocks and code 5 do not return, so later checks still
        // run; each code matches at most one of them.
        if (cInfo >= 500 && cInfo <= 599) {
            pictureController.handleEvent(cInfo, message);
        }
        if (cInfo >= 700 && 
        	cInfo <= 799)
        	menuController.menuAction(cInfo, message);
        
        if (cInfo >= 800 && cInfo <= 899) {
        	licenseFlow.handleEvent(cInfo, message);
        }
        
        // Handle debug events 
        if (cInfo >= -200 && cInfo <  0) {
            debugController.handleEvent(cInfo, message);
        }
        
        // Codes 7 and 8 show an OK-only restart notice that passes code 2, the quit code.
        if (cInfo == 7) {
        	ConfirmDialog dialog = new ConfirmDialog(this);
        	dialog.showOkOnly(I18n.translate("t.restart needed"),
        						I18n.translate("i.operation aborted"),
        						I18n.translate("i.exit and try again"),
        						null, 2);
        	display.setCurrent(dialog.form);
        	return;
        }
        
        if (cInfo == 8) {
        	ConfirmDialog dialog = new ConfirmDialog(this);
        	dialog.showOkOnly(I18n.translate("t.restart needed"),
        					  I18n.translate("i.check network settings"),
        					  I18n.translate("i.exit and try again"),
        					  null, 2);
        	display.setCurrent(dialog.form);
        	return;
        }
    }
}
