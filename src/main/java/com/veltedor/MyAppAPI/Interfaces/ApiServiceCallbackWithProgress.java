package com.veltedor.MyAppAPI.Interfaces;

/**
 * An upload callback that is also told the share sent so far, 0 to 100, on the background thread.
 */
public interface ApiServiceCallbackWithProgress<T> extends ApiServiceCallback<T> {
    /**
     * This runs off the UI thread, so any view updates must be posted to the main thread.
     */
    void progress(int percent);
}
