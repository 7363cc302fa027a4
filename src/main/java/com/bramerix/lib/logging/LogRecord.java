/*
 * Holds one event for display and storage: its name, its joined key-value text and its formatted
 * time. The time can be set but has no getter.
 */
package com.bramerix.lib.logging;

public class LogRecord {
    private String eventName;
    private String eventValue;
    private String time;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
