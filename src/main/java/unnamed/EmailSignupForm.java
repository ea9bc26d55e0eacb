package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;

/**
 * Description: Presents a simple form in which user can enter an email address. Validates and posts
 * after one click to ok command.
 */
public final class EmailSignupForm
implements Runnable, CommandListener
{
  //~ Instance/static variables ..................................................................................

  WindowControl navigator;
  /**
   * showStatus and commandAction write to this form, so it must be set before commands or status
   * updates arrive.
   */
  Form form;
  Command okCommand = new Command(I18n.translate("a.ok"), Command.OK, 0);
  Command cancelCommand = new Command(I18n.translate("a.cancel"), Command.BACK, 1);

  //    status display
  private Gauge progressGauge = new Gauge(null, false, 4, 1);
  TextField emailField;
  boolean statusShown = false;
  boolean ready = false;
  private String invalidEmailMessage = I18n.translate("i.invalid email");
  private boolean errorShown = false;
  private StringItem statusItem = new StringItem(null, "");
  /**
   * The gauge and status text are appended only once, on the first status update.
   */
  private boolean firstUpdate = true;
  private boolean cancelled = false;

  //~ Constructors ...............................................................................................

  /**
   * Present screen for a new user to signup for new email
   * @param navigator Manages display of forms
   */
  public EmailSignupForm(final WindowControl navigator)
  {
    super();
    this.navigator = navigator;
  } 

  //~ Methods ....................................................................................................

  /**
   * Add the status controls on first use and update them
   * @param statusValue Progress value for gauge control (0 to 4)
   * @param message Message to display as status
   */
  private void showStatus(final int statusValue, final String message)
  {
    if (firstUpdate)
    {
      progressGauge.setLayout(Gauge.LAYOUT_NEWLINE_BEFORE | 
        Gauge.LAYOUT_CENTER);
      form.append(progressGauge);
      statusItem.setLayout(StringItem.LAYOUT_NEWLINE_BEFORE);
      form.append(statusItem);
      firstUpdate = false;
    } 
    // The gauge maximum is 4, so step values are expected in the range 0 to 4.
    progressGauge.setValue(statusValue);
    statusItem.setText(message);
  } 
  /**
   * Add processing screens if needed and start task to check the email
   * @param action Command forcing action initiation
   * @param nextActionData Display-specific dataholder to proceed with given action
   */
  public final void commandAction(final Command action,
                                  final Displayable nextActionData)
  {
    String emailAddress;
    
    if (action == okCommand)
    {
      if ((emailAddress = emailField.getString()) != null && emailAddress.
          trim().length() > 4 && 
          emailAddress.indexOf("@") != -1)
      {
        //    remove earlier error or status lines
        if (errorShown)
        {
          // The error line is the last item, so it is removed from the end of the form.
          form.delete(form.size() - 1);
          errorShown = false;
        } 
        if (statusShown)
        {
          form.delete(form.size() - 1);
          statusShown = false;
        } 
        // Removing ok keeps a second worker from starting while one is running.
        form.removeCommand(okCommand);
        new Thread(this).start();
      }
      else
      {
        if (!errorShown)
        {
          // The error line is appended only once while errorShown is set.
          form.append(invalidEmailMessage);
          errorShown = true;
        } 
      } 
    } 
    if (action == cancelCommand)
    {
      // This only stops the wait loop in run on its next pass; the SubscriptionTask thread is not
      // signalled here.
      cancelled = true;
      navigator.dispatchAction(2, null);
    } 
  } 
  /**
   * Saves the email address and checks the subscription in the background
   */
  public final void run()
  {
    SubscriptionTask auth;
    long lastUpdated;
    // Starts at 0, so the status refreshes whenever the task's interval value differs from the
    // last one shown.
    lastUpdated = 0;
    ArgMap data;
    String email;
    Config config;
    // The trimmed address is saved to config before the subscription check runs.
    email = emailField.getString().trim();
    config = this.navigator.app.loadConfig();
    config.setUserEmail(email);
    this.navigator.app.saveConfig(config);
    auth = new SubscriptionTask(navigator, email);
    new Thread(auth).start();
    while (!cancelled && !auth.isReady())
    {
      if (lastUpdated != auth.getInterval())
      {
        //    update the info displayed on screen
        showStatus(auth.getStep(), 
          auth.getEntries()[auth.getEntries().length - 1]);
        lastUpdated = auth.getInterval();
      } 
      //  break up excess cpu usage due by spin loop
      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException ex)
      {
        ;
      } 
    } 
    // The final refresh shows the last step even if it changed between two polls.
    showStatus(auth.getStep(), 
      auth.getEntries()[auth.getEntries().length - 1]);
    //  analyze results
    if (auth.isReady())
    {
      // Outcomes map as follows: a running task dispatches 827 with the result, denied statuses
      // dispatch 7, failures dispatch 8, and not subscribed dispatches 828. Any other status, or a
      // cancel, dispatches nothing.
      if (auth.isRunning())
      {
        data = new ArgMap("MonActivity.netResult", auth.getResult());
        this.navigator.dispatchAction(827, data);
      }
      else
      {
        if (auth.getStatus().equals(SubscriptionTask.STATUS_DENIED_LOOKUP) ||
            auth.getStatus().equals(SubscriptionTask.
                                    STATUS_DENIED_SENDING))
        {
          this.navigator.dispatchAction(7, null);
        }
        else
        {
          if (auth.getStatus().equals(SubscriptionTask.
                                      STATUS_IDENTITY_FAILED) ||
              auth.getStatus().equals(SubscriptionTask.STATUS_LOOKUP_FAILED))
          {
            this.navigator.dispatchAction(8, null);
          }
          else
          {
            if (auth.getStatus().equals(SubscriptionTask.STATUS_NOT_SUBSCRIBED))
            {
              this.navigator.dispatchAction(828, null);
            }
          } 
        } 
      } 
    }
  } 
}
