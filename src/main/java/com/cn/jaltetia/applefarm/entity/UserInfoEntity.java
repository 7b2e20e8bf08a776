/*
 * Serializable user profile made only of Strings. id, nickname, headimg, cash, level and appleNum
 * are readable, while username, sex and names can only be set. Being Serializable, it can be
 * passed whole through an Intent extra. Values that look numeric, such as cash, level and
 * appleNum, stay as text, so callers parse them and must cope with null or non-numeric input.
 */
package com.cn.jaltetia.applefarm.entity;

import java.io.Serializable;

/**
 * description：用户信息实体类
 */

public class UserInfoEntity implements Serializable {

    private String id;
    private String username;
    private String nickname;
    private String sex;
    private String headimg;
    private String cash;
    private String level;
    private String names;
    /**
     * Unlike the other fields, this one is camel case, so any mapping by field name must use this
     * exact spelling.
     */
    private String appleNum;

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

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getAppleNum() {
        return appleNum;
    }

    public void setAppleNum(String appleNum) {
        this.appleNum = appleNum;
    }
}
