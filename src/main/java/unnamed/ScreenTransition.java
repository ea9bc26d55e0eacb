package unnamed;

/**
 * Describes target destinations when an asynchronous background task is
 * completed.
 */
public final class ScreenTransition {
    public Integer primaryId;
    public ArgMap primaryParams;
    public Integer secondaryId;
    public ArgMap secondaryParams;
    public Integer alternateId;
    public ArgMap alternateParams;
    public Integer fallbackId;
    public ArgMap fallbackParams;

    /**
     * New.
     *
     * @param view   view that owns this transition
     */
    public ScreenTransition(MonitoredActivityView view) {
    }
    
    /**
     * Returns destinations to show if something goes wrong; the target is
     * used when no fallback is set.
     *
     * @return  fallback
     */
    public final ArgMap resolveFallback() {
        // This tests fallbackId but returns fallbackParams, so both must be set together.
        if (fallbackId!=null)
            return fallbackParams;
        else
            return resolveTarget();
    }
    
    /**
     * Returns destinations to show when done (no error).
     *
     * @return  target
     */
    public final ArgMap resolveTarget() {
        // The alternate destination wins over the secondary one; the primary fields are not
        // consulted here.
        if (alternateId!=null)
            return alternateParams;
        else
            return secondaryParams;
    }

    /**
     * Returns action of destinations to show when done (no error).
     *
     * @return  target
     */
    public final int resolveId() {
        // Like resolveTarget, the alternate wins when its id is set. With neither alternate set,
        // secondaryId must be non-null.
        if (alternateId!=null)
            return alternateId.intValue();
        else
            return secondaryId.intValue();
    }

}
