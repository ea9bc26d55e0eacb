/*
 * Runs the license download and validation dialogue as a state machine. handleEvent takes a
 * numeric action id and an optional Message, usually an ArgMap, and then does one of three things:
 * shows a screen, starts a network or SMS task, or dispatches the next id directly. Screens and
 * MonitoredActivityView instances are told which id to dispatch back when they finish, so each
 * case names its successor. Lasting state goes through Config, which each step loads, changes and
 * saves. The object itself keeps only the last PaymentDue answer and the license code given to a
 * validation start, which is checked once the subscriber reply arrives.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/** Controls the flows of what tasks and screens to
 *  do in order to complete the license download and
 *  validation process.
 */

public final class LicenseFlow {

  /**
   * Null until a reply handled by action 825 carries a PaymentDue field, so the three states are
   * unknown, true and false; isPaymentDue reads unknown as false.
   */
  private Boolean paymentDue = null;

  private WindowControl context;

  /**
   * Set only by handleSubscriberValidateStart when its message has a LicenseCode;
   * handleSubscriberValidateEnd compares it with the server's getSsn, and null accepts any value.
   */
  private String licenseCode;

  public LicenseFlow(WindowControl context) {
    this.context = context;
  }
  
  /**
   * Cases that cast msg to ArgMap must be dispatched with an ArgMap, and those reading
   * MonActivity.netResult expect the message a MonitoredActivityView sends after its task ends;
   * ids not listed only log a warning.
   */
  public final void handleEvent(int actionId, Message msg) {
  
    switch (actionId) {
    case 800:
      {
        Log.log("REQUEST_LICENSE_MENU");
        // The license steps rely on sending and receiving SMS, so without that capability action
        // 823 explains the missing support instead of showing the menu.
        if (PhoneCapabilities.isSupported("sms")) {
          MenuModel list = new MenuModel();
          
          // Both menu items lead to action 817; the LicenseMode value later decides whether a code
          // is collected (818) or a trial subscription is requested directly (819).
          ArgMap params = new ArgMap("LicenseMode", "HaveLicense");
          list.addItem(null, I18n.translate("m.have license"),
                       new Integer(817), params);
          
          params = new ArgMap("LicenseMode", "TrialLicense");
          list.addItem(null, I18n.translate("m.retreieve license"),
                       new Integer(817), params);
          
          // Help command:
          params = new ArgMap();
          // The help target receives this menu's own id 800 under nextOK together with the
          // translated help text.
          params.set("nextOK", new Integer(800));
          params.set("text", I18n.translate("h.license"));
          list.addCommandTarget(
              new Command(I18n.translate("a.help"), Command.HELP, 20), 
              6, params);

          // Back command:
          list.addCommand(
             new Command(I18n.translate("a.back"), Command.BACK, 30),
             805);
          
          SelectList menu = new SelectList(this.context);
          menu.show(list, I18n.translate("t.license"), 3);
          context.display.setCurrent(menu.getList());
          
        } else {
          context.dispatchAction(823, null);
        }
      }
      break;
      
    case 801:
      {
        Config c = context.app.loadConfig();
        // A stored SMS central number (kept through getScoreCard) lets the email screen show at
        // once; without one, action 802 fetches it first.
        if (c.getScoreCard() != null) {
          
          EmailScreen specify = new EmailScreen(context);
          specify.setEmail(c.getUserEmail());
          context.display.setCurrent(specify.getForm());

        } else {
          context.dispatchAction(802, null);
        }
      }
      break;
      
    case 802:
      {
        ServerConnectWorker task = context.app.buildSalesChannelRequest();
        MonitoredActivityView progress = new MonitoredActivityView(context);
        // The sales channel reply is handled by action 803, which reads it from
        // MonActivity.netResult.
        progress.startWithCodes(task, I18n.translate("t.license"),
            803, 0);
        context.display.setCurrent(progress);
      }
      break;
      
    case 803:
      {
        ArgMap params = (ArgMap)msg;
        NetResult r = (NetResult)params.get("MonActivity.netResult");
        
        // Only the first result is read. The value is saved even when null, which clears any
        // earlier number, and a null then returns to action 0 instead of sending an SMS.
        String smsCentral = 
          ((StringStore) r.results[0]).get("SMSCentral");
        Log.log("GET_SMSCENTRAL_PHONE_NO_END: smsCentral = " + smsCentral);
        Config config = context.app.loadConfig();
        config.setScoreCard(smsCentral);
        context.app.saveConfig(config);
        
        if (smsCentral != null) {
          context.dispatchAction(804, null);
        } else {
          context.dispatchAction(0, null);
        }
      }
      break;
      
    case 804:
      {
        Log.log("REQUEST_LICENSE_BY_SMS");  
        String channelInfo = context.midlet.getAppProperty("Wegolf-Channel");
        Config config = context.app.loadConfig();
        String smsCentralPhoneNo = config.getScoreCard();
        // The shared code is the current time in milliseconds as a decimal string. It is saved
        // through setScoreClass before the SMS goes out so that action 808 can ask the server for
        // the license under the same code. With no channel property and a time of 1000, the text
        // ends in "channel:unknown sharedCode:1000".
        String sharedCode = Long.toString(System.currentTimeMillis());
        config.setScoreClass(sharedCode);
        context.app.saveConfig(config);
        String keyword = "WEGOLF licenseWCode "+
            (channelInfo != null ? "channel:"+channelInfo : "channel:unknown") +
            " " + "sharedCode:"+sharedCode;
        Log.log("keyword: " + keyword);
        // The SMS is passed as an ImageScaler holding the central number and the keyword text;
        // action 808 follows the send, and 800 is the second id given, which leads back to the
        // license menu.
        ServerConnectTask task = new ServerConnectTask(
          new ImageScaler[] {
             new ImageScaler(smsCentralPhoneNo, keyword) 
        });
        MonitoredActivityView progress = new MonitoredActivityView(context);
        progress.startWithCodes(task, 
                                I18n.translate("th.sms"),
                                808,
                                800);
        context.display.setCurrent(progress);
      }
      break;

    case 808:
      {
        Log.log("LICENSE.handleSUBSCRIBER_STATUS_START_SHARED_LICENSE_CODE_START");
        Config c = context.app.loadConfig();
        // Reads back the shared code saved by action 804; the answer is routed to action 806,
        // which is handleSubscriberValidateEnd.
        String tmpLicenseCode = c.getScoreClass();
        
        ServerConnectWorker task = 
          context.app.buildSmsRequest(tmpLicenseCode,null);
        MonitoredActivityView progress = 
          new MonitoredActivityView(context);
        progress.startWithCodes(task, I18n.translate("t.download"),
            806, 0);
        context.display.setCurrent(progress);
      }
      break;

    case 805:
      {
        Log.log("WELCOME_UNKNOWN_SUBSCRIBER");
        // The installation form is put together here instead of inside EmailSignupForm: its form,
        // listener, items and email field are set from outside, and ready becomes true only after
        // everything is appended.
        EmailSignupForm form = new EmailSignupForm(context);
        form.form = new Form(I18n.translate("t.installation"));
        form.form.setCommandListener(form);
        int width = form.form.getWidth();
        // Logo scaled to 90% of the screen width, centered with half its height as margin
        Image logo = ImageScaler.scaleToWidth(
            AppController.loadImage("/images/desktop/WegolfLetters.png"),
            width - width / 10);
        // Example: a width of 200 scales the logo to 180; with a logo height of 40, top is 20,
        // left is 10 and the banner is 200 by 80 pixels.
        int top = logo.getHeight() / 2;
        int left = (width - logo.getWidth()) / 2;
        Image banner = Image.createImage(width, logo.getHeight() + (top << 1));
        banner.getGraphics().fillRect(0, 0, width, banner.getHeight());
        // The banner is first filled with the graphics' default colour, then the logo is drawn
        // with anchor 20, which is Graphics.TOP plus Graphics.LEFT in MIDP.
        banner.getGraphics().drawImage(logo, left, top, 20);
        form.form.append(banner);
        form.form.append(I18n.translate("i.to complete the installation the application will contact our servers via SMS and internet. Press OK to continue."));
        form.form.addCommand(form.okCommand);
        form.form.addCommand(form.cancelCommand);
        Image divider = ToneImages.getTonedNoCache(form.form.getWidth(), 5, 3, false);
        form.form.append(divider);
        // The email field is prefilled from Config, holds at most 30 characters and uses
        // constraint 1, which is TextField.EMAILADDR.
        form.emailField = new TextField(I18n.translate("l.email"),
            form.navigator.app.loadConfig().getUserEmail(), 30, 1);
        form.form.append(form.emailField);
        form.ready = true;
        context.display.setCurrent(form.form);
      }
      break;
      
    case 817:
      {
        ArgMap params = (ArgMap)msg;
        Log.log("LICENSE.PHONE_NO_VALIDATE_COLLECT");  
        Config config = context.app.loadConfig();
        // getViewPage holds the phone number confirmed by action 816. Once it is known, validation
        // is skipped: HaveLicense goes to 818 with the incoming params, while TrialLicense goes to
        // 819 with the literal code TrialLicense.
        String phoneNo = config.getViewPage();
        if (phoneNo != null) {
          String mode = (String) params.get("LicenseMode");
          int nextEvent = 818;
          if (mode.equals("TrialLicense")) {
            nextEvent = 819;
            params = new ArgMap("LicenseCode", "TrialLicense");
          }
          context.dispatchAction(nextEvent, params);
        } else {
          LicenseForm form = new LicenseForm(context);
          // Step 0 of LicenseForm asks for the phone number and continues to action 815, passing
          // the same params so that LicenseMode survives.
          form.startStep(0, null,
              815, params, Command.BACK);
          context.display.setCurrent(form.form);
        }
      }
      break;
      
    case 815:
      {
        ArgMap params = (ArgMap)msg;
        Log.log("LICENSE.PHONE_NO_VALIDATE_START");        
        String phoneNo = (String) params.get("PhoneNo");
        SmsPhoneValidator task = new SmsPhoneValidator(phoneNo);
        MonitoredActivityView progress = new MonitoredActivityView(context);
        // The validation has four exits: 816 on success, 817 to ask again, 821 when the expected
        // SMS does not arrive, and 7 as a fallback; each one receives the same params, so
        // LicenseMode reaches whichever follows.
        ScreenTransition fallback = progress.createResult();;
        fallback.primaryId = new Integer(816);
        fallback.primaryParams = params;
        fallback.secondaryId = new Integer(817);
        fallback.secondaryParams = params;
        fallback.alternateId = new Integer(821);
        fallback.alternateParams = params;
        fallback.fallbackId = new Integer(7);
        fallback.fallbackParams = params;
        
        I18n.translate("th.sms");
        progress.start(task, fallback);
        context.display.setCurrent(progress);
      }
      break ;
    case 818:
      {
        Log.log("LICENSE.LICENSE_COLLECT");
        Config c = context.app.loadConfig();
        String clientId = c.getViewPage();
        // Without a confirmed phone number, resolveUserName supplies the value prefilled in step 1
        // of the form, which asks for the license code and goes on to action 819.
        if (clientId == null) {
          
          clientId = context.app.resolveUserName();
        }
        LicenseForm form = new LicenseForm(context);
        form.startStep(1, clientId,
            819, null, Command.BACK);
        context.display.setCurrent(form.form);
      }
      break;
      
    case 819:
      {
        ArgMap params = (ArgMap)msg;
        Log.log("LICENSE.LICENSE_VALIDATE_START");  
        Config c = context.app.loadConfig();
        String phoneNo = c.getViewPage();
        String clientId = (String) params.get("LicenseCode");
        // The SalesChannel field falls back to "Unknown" when the application property is missing.
        String salesChannel = 
          context.app.readProperty("Wegolf-Channel") != null ?
              context.app.readProperty("Wegolf-Channel"):"Unknown";
        // A trial request sends the literal TrialLicense as its LicenseCode, as set by actions 816
        // and 817.
        StringStore request = new StringStore("CreateSubscription");
        request.put("PhoneNo", phoneNo);
        request.put("LicenseCode", clientId);
        request.put("SalesChannel", salesChannel);
        ServerConnectWorker worker = new ServerConnectWorker(
            context.app.serverLink, new StringStore[] {request});
        MonitoredActivityView progress = new MonitoredActivityView(context);
        ScreenTransition result = progress.createResult();
        result.primaryId = new Integer(820);
        result.fallbackId = new Integer(7);
        // The second exit sends a failed trial request back to the license menu, while a failed
        // code goes back to the code form so the user can try again.
        if (clientId.equals("TrialLicense")) {
          result.secondaryId = new Integer(800);
        } else {
          result.secondaryId = new Integer(818);
        }
        I18n.translate("t.download");
        progress.start(worker, result);
      
        context.display.setCurrent(progress);
      }
      break;
      
    case 820:
      {
        ArgMap params = (ArgMap)msg;
          Log.log("LICENSE.LICENSE_VALIDATE_END");
          NetResult r = (NetResult) params.get("MonActivity.netResult");
          StringStore result = (StringStore) r.results[0];
          
          Subscription subscr = null;
          String subscrCode = result.get("Subscriber");
          // A reply without a Subscriber field, or one that does not parse, ends in the invalid
          // license dialog, whose OK leads back to the code form (818).
          if (subscrCode != null) {
            subscr = (Subscription)Subscription.parse(subscrCode);
          }
          if (subscr != null) {
            Config c = context.app.loadConfig();
            // The confirmed phone number becomes the player name, the license class goes to status
            // and the expiry goes to the client id before the welcome screen is shown.
            c.setPlayerName(c.getViewPage());
            c.setStatus(subscr.getLicenseClass());
            c.setClientId(subscr.getExpiry());
            context.app.saveConfig(c);
            ArgMap subscrParam = new ArgMap("Subscriber",subscr);
            context.dispatchAction(822, subscrParam);
          } else {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.showOkOnly(I18n.translate("t.invalid license"), "", 
                              I18n.translate("i.invalid license"), 
                              null, 818);
            context.display.setCurrent(dialog.getForm());
          }          
       }
           break;
    case 822:
      {
        ArgMap params = (ArgMap)msg;
        Subscription s = (Subscription) params.get("Subscriber");
        
        // The three subscriber values fill the placeholders of the subscription info text; the
        // screen continues to action 809, the license terms.
        Object[] messageArgs = new Object[] {s.getSpn(), s.getSwp(), s.getExpiry()};
        RichTextScreen txt = new RichTextScreen();
        txt.setContent(context, I18n.translate("i.welcome!"),
           new Integer(809),
           null, null, null, 
           I18n.format("i.show subscription info", messageArgs));
        context.display.setCurrent(txt);
      }
      break;
      
    case 811:
      {
        Log.log("LICENSE.handleSUBSCRIBER_STATUS_SUSPENDED_INFO");  
        Config c = context.app.loadConfig();
        String pw = c.getSurname();
        String un = c.getPlayerName();
        String userInfo = null;
        // Login details are shown only when both are stored; the surname field holds the value
        // copied from getSsn by the subscriber status handlers.
        if (un != null && pw != null) {
          userInfo = "\n" + I18n.translate("l.username") + ": " + un + "\n" +
              I18n.translate("l.password") + ": " + pw;
        }
            
        // The notice joins the expiry text with the home URL, and it continues to action 812,
        // which checks the subscriber status again.
        MessageScreen dialog = new MessageScreen(
          context,
          I18n.translate("t.subscription"),
          I18n.translate("i.demo has expired") +
              context.app.getHomeUrl() +
              (userInfo == null ? "" : userInfo),
          812,
          0);
        context.display.setCurrent(dialog.getForm());
      }
      break;
      
    case 812:
      {
        handleSubscriberStatusStart();
      }
      break;
    
    case 809:
      {
        RichTextScreen text = new RichTextScreen();
        // Accepting the terms continues to action 810; the BACK command type is passed as a second
        // command.
        text.setContent(this.context, I18n.translate("t.license"),
          new Integer(810),
          null,new Integer(Command.BACK),null,
          I18n.translate("i.license terms"));
        text.showLicenseChoices();
        this.context.display.setCurrent(text);
      }
      break;
      
    case 810:
      {
        Log.log("LICENSE.handleACCEPT_LICENSE_DONE");
        Config c = context.app.loadConfig();
        c.setDateToToday();
        
        // A local end date is set only when no expiry has come from the server. Calendar.MONTH
        // counts from zero, hence the +1, and no parts are zero-padded, so month index 2 and day 5
        // give "...-3-5".
        if (c.getClientId() == null) {
            // Add 14 days to license
          long trialDays = 1209600000L;
          Calendar cal = Calendar.getInstance();
            
          long licenseEnd = (cal.getTime()).getTime() + trialDays;
          Calendar endDate = Calendar.getInstance();
          endDate.setTime(new Date(licenseEnd));
  
          c.setClientId("" + endDate.get(Calendar.YEAR) + "-"
                   + (endDate.get(Calendar.MONTH) + 1) + "-" +
                   endDate.get(Calendar.DAY_OF_MONTH));
        }
        context.app.saveConfig(c);
        // Course data and the default golf bag are seeded before GPS starts and control returns to
        // action 0.
        loadCourseData();
        
        context.app.startGps();
        context.dispatchAction(0, null);
      }
      break;
      
    case 813:
      {
        handleSubscriberStatusEnd(msg);
      }
      break;
      
    case 807:
      {
        handleSubscriberValidateStart(msg);
      }
      break;
      
    case 806:
      {
        handleSubscriberValidateEnd(msg);
      }
    break;
  
    case 814:
      {
        ArgMap params = (ArgMap) msg;
        Log.log("LICENSE.handleSUBSCRIBER_STATUS_END");
        String phoneNo = (String) params.get("PhoneNo");
        Config c = context.app.loadConfig();
        c.setPlayerName(phoneNo);
        context.app.saveConfig(c);
        Log.logInfo("LICENSE.handleSUBSCRIBER_PHONENO_VALIDATED: phoneNo validated: " + phoneNo);
        context.dispatchAction(700, null);
        context.showInfo("Validated number", "Received number: " + phoneNo);
      }
      break;
      
    case 823:
      {
        Log.log("LICENSE.handleMISSING_PHONE_FUNCTIONALITY");
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.showOkOnly(I18n.translate("t.missing support"),
              I18n.translate("i.no sms support"), null,
              null, 2);
        context.display.setCurrent(dialog.getForm());
      }
      break;
      
    case 824:
      Log.log("LICENSE.handleHELLO_START");
      (new Thread(new SubscriberFetchTask(this))).start();
      break;
      
    case 825:
      {
        ArgMap params = (ArgMap) msg;
        Log.log("LICENSE.handleHELLO_END");
        NetResult r = (NetResult) params.get("MonActivity.netResult");
        StringStore result = (StringStore) r.results[0];
        
        // Any case of "true" sets true and any other value sets false; a reply without the field
        // keeps the earlier value.
        if (result.get("PaymentDue") != null) {
          paymentDue = new Boolean(
              result.get("PaymentDue").equalsIgnoreCase("true"));
        }
        Subscription subscr = 
          (Subscription)Subscription.parse(result.get("Subscriber"));

          Log.log("Subscriber lifecycle: " + subscr.getLicenseClass() +
                " suspended: " + subscr.isActive());
          Config c = context.app.loadConfig();
          c.setStatus(subscr.getLicenseClass());
          c.setClientId(subscr.getExpiry());
          c.setSurname(subscr.getSsn());
          context.app.saveConfig(c);
          // Control returns to action 0 only when a payment is due; otherwise the current screen
          // stays.
          if (isPaymentDue()) {
            context.dispatchAction(0, null);
          }
     }
      break;
      
    case 826:
      {
        Log.log("LICENSE.handleREDIRECT_TO_PAYMENT");
        // The payment URL is the configured property with the user name appended as the phoneNo
        // query parameter.
        String url = context.app.readProperty("Wegolf-Payment-Url") + "?phoneNo=" +
          context.app.userName;
        try {
          // If the platform accepts the request, menu command 3 is run and the break skips the
          // return to action 0; a refusal falls through to action 0, and a missing browser runs
          // menu command 700 and shows an error.
          if (context.midlet.platformRequest(url)) {
            context.handleMenuCommand(3);
            break;
          }
        } catch (ConnectionNotFoundException cnfe) {
          cnfe.printStackTrace();
          context.handleMenuCommand(700);
          context.showError(I18n.translate("t.no wap browser"),
                                  I18n.translate("i.could not open page"));
          break;
        }
        context.dispatchAction(0, null);
      }
      break;
  
    case 816:
      {
        ArgMap params = (ArgMap)msg;
        Log.log("LICENSE.handlePHONE_NO_VALIDATE_SUCCESS");  
        ArgMap msgParams = (ArgMap) params; 
        NetResult r = (NetResult) msgParams.get("MonActivity.netResult");
        // The first result is an ImageScaler whose number field holds the validated phone number;
        // it is saved through setViewPage so that actions 817, 818 and 819 can find it later.
        ImageScaler scl = (ImageScaler)(r.results[0]);
        String phoneId = scl.number;
        Config c = context.app.loadConfig();
        c.setViewPage(phoneId);
        context.app.saveConfig(c);
        int nextEvent = 818;
        ArgMap otherParams = null;
        String mode = (String) msgParams.get("LicenseMode");
        if (mode.equals("TrialLicense")) {
          nextEvent = 819;
          otherParams = new ArgMap("LicenseCode", "TrialLicense");
        }
      
        context.dispatchAction(nextEvent, otherParams);
      }
      break;
       
    case 821:
      {
        ArgMap params = (ArgMap)msg;
        Log.log(
            "LICENSE.handlePHONE_NO_VALIDATE_FAILED: Expected SMS did not arrive");
        ArgMap prevParams = (ArgMap) params;
        
        // The SMS server is started again so a later attempt can receive the message; the new
        // params keep only LicenseMode, and OK returns to phone number entry at action 817.
        SmsServer.getInstance().startServer();
        params = new ArgMap("LicenseMode", 
                            prevParams.get("LicenseMode"));
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.showOkOnly(I18n.translate("t.could not validate"), "", 
                          I18n.translate("i.did not receive expected sms"), 
                          params, 817);
        context.display.setCurrent(dialog.getForm());
     }
      break;
    
    case 827:
      {
        ArgMap params = (ArgMap) msg;
        Log.log("SUBSCRIBER_IDENTIFICATION_END");
        NetResult r = (NetResult) params.get("MonActivity.netResult");
        // This handler reads the second result (index 1), whereas the other reply handlers read
        // the first or the last one; the subscriber data is stored and the terms at action 809
        // follow.
        StringStore result = (StringStore) r.results[1];
        Subscription subscr = 
          (Subscription)Subscription.parse(result.get("Subscriber"));
        Log.log("Subscriber lifecycle: " + subscr.getLicenseClass() +
                " suspended: " + subscr.isActive());
        Config c = context.app.loadConfig();
        c.setPlayerName(subscr.getSpn());
        c.setSurname(subscr.getSsn());
        c.setClientId(subscr.getExpiry());
        c.setStatus(subscr.getLicenseClass());
        context.app.saveConfig(c);
        loadCourseData();
        context.dispatchAction(809, null);
      }
      break;
      
    case 828:
      {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.showOkOnly(I18n.translate("t.restart needed"),
              I18n.translate("i.identification process failed"),
              I18n.translate("i.exit and try again"),
              null, 2);
        context.display.setCurrent(dialog.getForm());
      }
      break;
    
    default:
      Log.logWarning("LICENSE.handleEvent: not implemented here: " + actionId);
    }
  
  }

  /**
   * Returns true only after a PaymentDue value of true has been received.
   */
  public final boolean isPaymentDue() {
    return paymentDue != null ? paymentDue.booleanValue() : false;
  }
  
  /**
   * Gives code in the same package the WindowControl that a flow was created with.
   */
  static WindowControl contextOf(LicenseFlow flow) {
    return flow.context;
  }
  
  /**
   * Handles the subscriber reply dispatched as action 806, from action 808 or from
   * handleSubscriberValidateStart; an empty or missing result shows a connection error over the
   * license menu.
   */
  private void handleSubscriberValidateEnd(Message msg) {
    Log.log("SUBSCRIBER_STATUS_VALIDATE_END");
    ArgMap params = (ArgMap)msg;
    NetResult r = (NetResult) params.get("MonActivity.netResult");
    if (r != null && r.results.length > 0) {
        StringStore[] subscrData = new StringStore[r.results.length];
        for (int i=0; i<subscrData.length; i++) {
          subscrData[i] = (StringStore)r.results[i];
        }
        // When several results arrive, only the last one is used.
        StringStore lastR = subscrData[subscrData.length-1];
        Subscription subscr = 
           (Subscription)Subscription.parse(lastR.get("Subscriber"));
        // The subscriber is accepted when it has an spn and either no local code was given or the
        // local code matches the server's ssn; the values are then stored and the default data
        // loaded.
        if (subscr.getSpn() != null && 
           (licenseCode == null || licenseCode.equals(subscr.getSsn()))) {
          Log.log("Subscriber lifecycle: " + subscr.getLicenseClass() +
                  " suspended: " + subscr.isActive());
          
          Config c = context.app.loadConfig();
          c.setPlayerName(subscr.getSpn());
          c.setSurname(subscr.getSsn());
          c.setClientId(subscr.getExpiry());
          c.setStatus(subscr.getLicenseClass());
          context.app.saveConfig(c);
          loadCourseData();
        // A Normal.Trial class with isActive() true goes to the notice at action 811; an inactive
        // trial shows its expiry in a dialog that continues to the terms at action 809.
        if ("Normal.Trial".equals(subscr.getLicenseClass())) {
            if (subscr.isActive()) {
              context.dispatchAction(811, null);
            } else {
              ConfirmDialog dialog = new ConfirmDialog(context);
              dialog.showOkOnly(I18n.translate("t.wegolf trial"),
                                I18n.translate("i.trial lasts to") + ": ", 
                                subscr.getExpiry(), null, 809);
              context.display.setCurrent(dialog.getForm());
            }
          } else {
            context.dispatchAction(809, null);
          }
        } else {
          // A local code that differs from the server's ssn gives a message whose OK leads to
          // action 4 and Exit to action 2.
          if (licenseCode != null && !licenseCode.equals(subscr.getSsn())) {
            Log.log("WindowControl.SUBSCRIBER_STATUS_VALIDATE_END" +
                    " License(local): " + licenseCode + " License(remote):" +
                    subscr.getSsn());
            MessageScreen dialog = new MessageScreen(
                context,
                I18n.translate("t.subscription"),
                I18n.translate("i.invalid phoneno or license"),
                4,
                I18n.translate("a.ok"), 
                2, I18n.translate("a.exit"));
            context.display.setCurrent(dialog.getForm());
          } else {
            // Without an spn the user is sent back to the license menu with a hint to check their
            // mailbox.
            if (subscr.getSpn() == null) {
              context.handleMenuCommand(800);
              context.showError(I18n.translate("t.license"), 
                  I18n.translate("i.your license information should be in your mailbox"));
              context.dispatchAction(800, null);
            }
          }
        }
    } else {
      context.handleMenuCommand(800);
      context.showError(I18n.translate("i.connection failed"), 
                        I18n.translate("i.check network settings"));
    }
  }
  
  
  /**
   * Stores the bundled records. When the golfcart course file exists, it and the second golfcart
   * course are parsed as HoleLayouts; otherwise the player file and the plain course file are
   * used. Either way, a golf bag is created only if none is stored yet.
   */
  private void loadCourseData() {
    String playerRecord = readResource("/res/golfcart/course.txt");
    if (playerRecord != null) {
      HoleLayout course1 = null;
      if (playerRecord != null) {
        course1 = (HoleLayout)HoleLayout.parse(playerRecord);
        context.app.saveRecord(course1);
      }
      String courseRecord = readResource("/res/golfcart/course1.txt");
      if (courseRecord != null) {
        HoleLayout course2 = (HoleLayout)HoleLayout.parse(courseRecord);
        context.app.saveRecord(course2);
      }
    } else {
      String playerRead = readResource("/res/player.txt");
      if (playerRead != null) {
        PlayerRecord player = (PlayerRecord)PlayerRecord.parse(playerRead);
        context.app.saveRecord(player);
      }
      String courseRead = readResource("/res/course.txt");
      if (courseRead != null) {
        HoleLayout course = (HoleLayout)HoleLayout.parse(courseRead);
        context.app.saveRecord(course);
      }
    }

    Config config = context.app.loadConfig();
    if (config.getGolfBag() == null) {
      GolfBag bag = new GolfBag();
      
      // The default bag holds nine clubs, each with a distance: 200 for club index 0, then 180
      // down to 100.
      bag.addItem(Round.CLUB_NAMES[0], 200);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_5_WOOD], 180);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_4_IRON], 160);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_5_IRON], 150);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_6_IRON], 140);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_7_IRON], 130);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_8_IRON], 120);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_9_IRON], 110);
      bag.addItem(Round.CLUB_NAMES[Round.IDX_PW], 100);
      config.setGolfBag(bag);
      context.app.saveConfig(config);
    }
  }
    
  /**
   * Returns the resource as text decoded with the platform's default encoding, or null when the
   * resource is missing or reading fails. Input is read in 2048-byte blocks until read returns -1,
   * and the blocks are gathered into one 64000-byte array.
   */
  private String readResource(String file) {
    String fileContent = null;
    DataInputStream is = null;
    try { 
      InputStream stream = getClass().getResourceAsStream(file);
      if (stream != null) {
        is = new DataInputStream(stream);
        byte[] b = new byte[64000];
        int size = 0;
        boolean complete = false;
        while (!complete) {
          byte[] block = new byte[2048];
          int rc = is.read(block);
          if (rc >= 0) {
            System.arraycopy(block, 0, b, size, rc);
            size += rc;
          } else {
            complete = true;
          }
        }
        fileContent = new String(b, 0, size);
      }
    } catch (IOException ioe) {
      // Only read errors reach this log; a resource that is missing returns null without logging.
      Log.log("LICENSE.loadFile, file not found");
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe) {
        }
      }
    }
    
    return fileContent;
  }
  
  /**
   * Handles action 807. The license code is replaced only when the message carries one, so an
   * earlier code still applies to the next check. userName is set before the request is built, and
   * the reply goes to action 806.
   */
  private void handleSubscriberValidateStart(Message msg) {
    Log.log("LICENSE.handleSUBSCRIBER_STATUS_VALIDATE_START");
    ArgMap params = (ArgMap) msg;
    String phoneNo = (String)params.get("PhoneNo");
    if (params.get("LicenseCode") != null) {
      licenseCode = (String)params.get("LicenseCode");
    }
    // Set the phone number in the connection data.
    context.app.userName = phoneNo;
    ServerConnectWorker task = 
      context.app.buildGetRequest(new String[] {phoneNo}, "Subscriber");
    MonitoredActivityView progress = 
      new MonitoredActivityView(context);
    progress.startWithCodes(task, I18n.translate("t.download"),
        806, 4);
    context.display.setCurrent(progress);
  }
  
  /**
   * Asks the server for the status of the resolved user name; the reply is handled by action 813.
   */
  private void handleSubscriberStatusStart() {
    Log.log("LICENSE.handleSUBSCRIBER_STATUS_START");
    String phoneNo = context.app.resolveUserName();
    
    ServerConnectWorker task = 
      context.app.buildGetRequest(new String[] {phoneNo}, "Subscriber");
    MonitoredActivityView progress = 
      new MonitoredActivityView(context);
    progress.startWithCodes(task, I18n.translate("t.download"),
        813, 0);
  
    context.display.setCurrent(progress);
  }
  
  /**
   * Unlike handleSubscriberValidateEnd, this reads the first result, refreshes the stored status,
   * expiry and ssn, and then tells the user whether the subscription has expired.
   */
  private void handleSubscriberStatusEnd(Message msg) {
    Log.log("LICENSE.handleSUBSCRIBER_STATUS_END");
    ArgMap r = (ArgMap)msg;
    NetResult nr = (NetResult) r.get("MonActivity.netResult");
    StringStore[] subscrData = new StringStore[nr.results.length];
    for (int i=0; i<subscrData.length; i++) {
      subscrData[i] = (StringStore)nr.results[i];
    }
    StringStore lastR = subscrData[0];
    Subscription subscr = 
      (Subscription)Subscription.parse(lastR.get("Subscriber"));
    Log.log("Subscriber lifecycle: " + subscr.getLicenseClass() +
        " suspended: " + subscr.isActive());
    Config c = context.app.loadConfig();
    c.setStatus(subscr.getLicenseClass());
    c.setClientId(subscr.getExpiry());
    c.setSurname(subscr.getSsn());
    context.app.saveConfig(c);

    boolean isExpired = false;

    // The subscription counts as expired only when the stored client id parses to a date before
    // now; with no client id it does not.
    if (c.getClientId() != null) {
      
      Calendar now = Calendar.getInstance();
      Calendar expiry = Calendar.getInstance();
      Date date = c.parseClientDate();
      expiry.setTime(date);
      isExpired = now.after(expiry);
    }
    String usageMsg;

    if (isExpired) {
      // An expired subscription shows the trial text with the home URL; otherwise the open
      // subscription text is shown.
      usageMsg = I18n.translate("i.trial subscription") +
        context.app.getHomeUrl();
    } else {
      usageMsg = I18n.translate("i.open subscription");
    }

    MessageScreen dialog = new MessageScreen(
        context,
        I18n.translate("t.subscription"),
        usageMsg,
        0,
        0);
    context.display.setCurrent(dialog.getForm());

  }
  
}
