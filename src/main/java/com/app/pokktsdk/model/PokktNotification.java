/*
 * A mutable bean that Parser.parseNotification fills with a notification's text, image and
 * schedule, all kept as strings. Only the id, header, body and image address can be read back
 * through getters; the other fields are set and held on the object.
 */
package com.app.pokktsdk.model;

/**
 * A notification pulled from the server (Parser.parseNotification).
 */
public class PokktNotification {

    /**
     * Every field stays null until its setter runs.
     */
    private String id;
    private String appId;
    private String header;
    private String body;
    private String imageUrl;
    private String timeStamp;
    /**
     * Named in capitals; the setter's parameter of the same name shadows it, hence this.UUID.
     */
    private String UUID;
    /**
     * Scheduling details as raw strings; this class neither parses nor checks them.
     */
    private String repeatBy;
    private String frequency;
    private String dates;
    private String hour;
    private String days;
    private String updatedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setRepeatBy(String repeatBy) {
        this.repeatBy = repeatBy;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
