/*
 * Reacts to a row activated on a panel by dispatching an application action through the
 * controller's app. It builds an ArgMap holding the round, the row as "Round.holeInPlay", the
 * source panel and the direction "left". It sends action 160 in the alternate case and action 105
 * otherwise, and the alternate case also requires GameHost to be initialized and its isFixValid
 * check to pass.
 */
package unnamed;

final class RowActivatedHandler implements ResultListener {

    private Round model;
    private final RoundActionHandler controller;

    public RowActivatedHandler(RoundActionHandler controller, Round origin) {
        this.controller = controller;
        this.model = origin;
    }

    public final void onResult(final int row, final PaintablePanel source) {
        Log.log("RowActivatedListenerImpl.onRowActivated, row: " + row);
        final ArgMap state = new ArgMap("Round", model);
        // The row is narrowed to a byte, so rows above 127 wrap to negative values.
        state.set("Round.holeInPlay", new Byte((byte) row));
        // the alternate action is taken when the hole has features and no cell of the row has a count yet
        boolean useAlt = false;
        final HoleLayout hole = (HoleLayout) model.course;
        final CourseCoordinate[] features = hole.listFeatures(row);
        boolean hasFeatures = features.length > 0;
        boolean visited = false;
        for (int i = 0; i < model.players.length; ++i) {
            final boolean selected = model.cells[i][row].strokes > 0;
            visited = visited || selected;
        }
        if (hasFeatures && !visited && GameHost.isInitialized()) {
            GameHost.getInstance();
            useAlt = GameHost.isFixValid();
        }
        state.set("SourceCanvas", source);
        state.set("DIR", "left");
        if (useAlt) {
            controller.app.dispatchAction(160, state);
        } else {
            controller.app.dispatchAction(105, state);
        }
    }
}
