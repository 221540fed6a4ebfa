/*
 * Event carrying one int, progressResId, beside its session id; it has no other state.
 */
package com.norvenia.photolab.events;

public class ProgressEvent extends Event {
    public final int progressResId;

    public ProgressEvent(double sessionId, int progressResId) {
        super(sessionId);
        this.progressResId = progressResId;
    }
}
