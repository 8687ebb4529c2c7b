/*
 * Carries the id of the chosen template to subscribers, fixed at construction.
 */
package com.sina.pas.event;

public class TempletSelectedEvent {
    private final long mId;

    public TempletSelectedEvent(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
