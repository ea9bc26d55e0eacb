package unnamed;

/**
 * Description: Fetches the whole subscriber data structure from given server
 */
final class SubscriberFetchTask
implements Runnable
{
  private final LicenseFlow  owner;

  /**
   * @param owner flow that started this task
   */
  SubscriberFetchTask(final LicenseFlow owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Downloads subscriber identity from server on background thread
   */
  public final void run()
  {
    ServerConnectWorker connectTask;
    ArgMap data;
    String [] endPoints;
    // A single topic id: the user name the subscriber is stored under.
    endPoints = new String[1];
    endPoints[0] = LicenseFlow.contextOf(owner).app.resolveUserName();
    connectTask = LicenseFlow.contextOf(owner).app.buildGetRequest(endPoints, "Subscriber"
      );
    // run is called directly, so the fetch blocks this background thread until it returns.
    connectTask.run();
    // Action 825 is dispatched only when the worker reports running; otherwise nothing is
    // dispatched.
    if (connectTask.isRunning())
    {
      data = new ArgMap();
      data.set("MonActivity.netResult", connectTask.getResult());
      LicenseFlow.contextOf(owner).dispatchAction(825, data);
      return;
    } 
  } 
}
