/*
 * Turns a tapped scorecard row into a hole choice and dispatches action 210 with the course, the
 * hole and the source panel.
 */
package unnamed;

final class HoleSelectionListener implements ResultListener {

    final private CourseHandler2 dispatcher;
    final private Course course;
    
    HoleSelectionListener(CourseHandler2 dispatcher, Course course) {
        this.dispatcher = dispatcher;
        this.course = course;
    }

	public final void onResult(int rowNo, PaintablePanel sourceCanvas) {
		Log.log("onRowActivated: rowNo "+rowNo);

		// Rows 0-8 map to holes 0-8 and rows 10-18 to holes 9-17, with row 9 skipped; for example,
		// row 12 gives hole 11.
		byte hole = (byte)(rowNo<9?rowNo:rowNo-1);

		if(rowNo==9||rowNo>18||hole>=course.holeCount) {
			// row 9, rows past 18 and the Tot row of a shorter course trigger nothing
			
		} else {
			
			
			ArgMap argMap = new ArgMap();
			argMap.set("Course", course);
			argMap.set("Course.currHole",new Byte(hole));
			argMap.set("SourceCanvas", sourceCanvas);
			dispatcher.app.dispatchAction(210,argMap);
		}
	}
}
