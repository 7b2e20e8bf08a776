/*
 * Message object that carries a msg text fixed at construction, plus a settable content, event id,
 * place id and isDie value.
 */
package com.cn.jaltetia.applefarm.entity;

public class PlaceMsg {


    String msg;
    String content;
    int eventId;
    int  placeId;
    int  isDie;

    public int getIsDie() {
        return isDie;
    }

    public void setIsDie(int isDie) {
        this.isDie = isDie;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    /**
     * This is the only constructor, and msg has no setter. The int fields stay 0 until they are
     * set.
     */
    public PlaceMsg( String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
    /**
     * The getter and setter use the name Contents while the field is named content.
     */
    public String getContents() {
        return content;
    }

    public void setContents(String content) {
        this.content = content;
    }
}
