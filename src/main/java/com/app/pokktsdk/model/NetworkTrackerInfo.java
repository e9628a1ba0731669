package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * How often one network event (NetworkTrackerEvents value) happened for one network id in a session.
 */
public class NetworkTrackerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int event;
    private int count;

    public NetworkTrackerInfo(int id, int event, int count) {
        this.id = id;
        this.event = event;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
