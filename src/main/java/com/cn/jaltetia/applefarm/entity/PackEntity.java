/*
 * One pack entry: which item (things_id) and how many (things_num), both as text. id and uid can
 * be set but not read, so callers look entries up by item id and parse the count themselves.
 */
package com.cn.jaltetia.applefarm.entity;

/**
 * description：背包物品实体类
 */

public class PackEntity {

    private String id;
    private String uid;
    private String things_id;
    private String things_num;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
}
