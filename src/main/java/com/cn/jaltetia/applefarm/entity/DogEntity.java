/*
 * Serializable bean of string fields for a dog record: id, uid, name, things_id and things_num,
 * hunger status, and creation and update times, each with a plain getter and setter.
 */
package com.cn.jaltetia.applefarm.entity;

import java.io.Serializable;

/**
 * Serializable lets instances travel in Intent or Bundle extras through putSerializable.
 */
public class DogEntity implements Serializable{
    private String id;
    private String uid;
    private String name;
    /**
     * Held as a plain String here, while GoodsEntity.getThings_id() returns an object that carries
     * a goods image.
     */
    private String things_id;
    private String things_num;
    private String create_time;
    /**
     * Kept as raw text, with no parsing or range checks on set.
     */
    private String hunger_status;
    private String update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThings_id() {
        return things_id;
    }

    public void setThings_id(String things_id) {
        this.things_id = things_id;
    }

    public String getThings_num() {
        return things_num;
    }

    public void setThings_num(String things_num) {
        this.things_num = things_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getHunger_status() {
        return hunger_status;
    }

    public void setHunger_status(String hunger_status) {
        this.hunger_status = hunger_status;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
