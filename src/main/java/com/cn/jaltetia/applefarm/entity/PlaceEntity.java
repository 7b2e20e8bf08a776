/*
 * Holds one plot record as strings: place number, uid, farm id, status, plant_time, last_get_time,
 * get_num, get_status and growth, with a getter and setter for each.
 */
package com.cn.jaltetia.applefarm.entity;

/**
 * description：地块实体类
 */

public class PlaceEntity {

    /**
     * Every field is a String, including numeric-looking ones such as place_num and growth, so
     * callers parse them themselves.
     */
    private String id;
    private String place_num;
    private String uid;
    private String farm_id;
    private String status;
    private String plant_time;
    private String last_get_time;
    private String get_num;
    private String get_status;
    private String growth;

    public String getGrowth() {
        return growth;
    }

    public void setGrowth(String growth) {
        this.growth = growth;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlace_num() {
        return place_num;
    }

    public void setPlace_num(String place_num) {
        this.place_num = place_num;
    }

    public String getFarm_id() {
        return farm_id;
    }

    public void setFarm_id(String farm_id) {
        this.farm_id = farm_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Declared to return Object although the field is a String, so callers must cast it or call
     * toString() to get text; getLast_get_time and getGet_num are declared the same way.
     */
    public Object getPlant_time() {
        return plant_time;
    }

    public void setPlant_time(String plant_time) {
        this.plant_time = plant_time;
    }

    public Object getLast_get_time() {
        return last_get_time;
    }

    public void setLast_get_time(String last_get_time) {
        this.last_get_time = last_get_time;
    }

    public Object getGet_num() {
        return get_num;
    }

    public void setGet_num(String get_num) {
        this.get_num = get_num;
    }

    public String getGet_status() {
        return get_status;
    }

    public void setGet_status(String get_status) {
        this.get_status = get_status;
    }
}
