/*
 * Abstract base for Runnable background jobs that a caller can poll for readiness, running state
 * and a NetResult; subclasses supply the interval and entries.
 */
package no.syneria.wegolf.client;

import javax.microedition.lcdui.Image;

import unnamed.NetResult;

public abstract class Task implements Runnable{

    public abstract long getInterval();

    public abstract String[] getEntries();

    public abstract boolean isReady();

    public abstract boolean isRunning();

    /**
     * Cancelable defaults to returning false.
     */
    public boolean isCancelable() {
        return false;
    }

    public abstract NetResult getResult();

    /**
     * Subclasses without images keep this null result, so callers must check for null.
     */
    public Image[] getImages() {
        return null;
    }
}
