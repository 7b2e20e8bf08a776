/*
 * Serializable friend record with eight String fields. id, nickname, headimg and level have
 * getters; username, sex, farm_name and last_time are set-only. Serializable lets a friend be
 * handed between screens in an Intent extra.
 */
package com.cn.jaltetia.applefarm.entity;

import java.io.Serializable;

/**
 * description：好友（战友）实体类
 */

public class ZhanYouEntity implements Serializable {

    private String id;
    private String username;
    private String nickname;
    private String sex;
    private String headimg;
    private String farm_name;
    private String level;
    /**
     * Set-only, like farm_name and sex: the value is stored on the object but no getter of this
     * class exposes it.
     */
    private String last_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setFarm_name(String farm_name) {
        this.farm_name = farm_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
