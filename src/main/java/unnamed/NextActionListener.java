/*
 * Forwards a result to the command stored under "NextAction", passing the same argument map on to
 * the dispatcher.
 */
package unnamed;

final class NextActionListener implements ResultListener2 {

    final private CourseHandler2 dispatcher;
    
    NextActionListener(CourseHandler2 dispatcher) {
        this.dispatcher = dispatcher;
    }

	public final void onResult(ArgMap argMap) {
		int nextCmd = ((Integer)(argMap.get("NextAction"))).intValue();
		dispatcher.app.dispatchAction(nextCmd, argMap);
	}
}
