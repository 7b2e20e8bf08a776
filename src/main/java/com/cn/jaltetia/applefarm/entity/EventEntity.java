/*
 * Serializable record of one plot disaster, with every field kept as a String. uid and event_id
 * can only be set, while place_id and end_time also have getters, so readers get the plot id and
 * the end_time text.
 */
package com.cn.jaltetia.applefarm.entity;

import java.io.Serializable;

/**
 * description：地块事件（灾害）实体类
 */

public class EventEntity implements Serializable {

    private String uid;
    private String place_id;
    private String event_id;
    private String end_time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
