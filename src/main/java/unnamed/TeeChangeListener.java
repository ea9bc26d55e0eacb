/*
 * Passes a chosen tee on by dispatching action 218 with the course, the new tee as an Integer and
 * the source panel.
 */
package unnamed;

final class TeeChangeListener implements ResultListener {

    final private CourseHandler2 dispatcher;
    final private Course course;
    
    TeeChangeListener(CourseHandler2 dispatcher, Course course) {
        this.dispatcher = dispatcher;
        this.course = course;
    }

	public final void onResult(int result, PaintablePanel sourceCanvas) {
		// pass the new tee value on
		ArgMap argMap = new ArgMap("Course", course);
		argMap.set("Course.tee", new Integer(result));
		argMap.set("SourceCanvas", sourceCanvas);
		dispatcher.app.dispatchAction(218,argMap);
	}
}
