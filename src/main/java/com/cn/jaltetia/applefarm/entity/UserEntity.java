/*
 * Login credentials as userName and password, both with getters and setters, plus a data String
 * that can be set but is never read back here.
 */
package com.cn.jaltetia.applefarm.entity;

/**
 * description：登录用户实体类
 */

public class UserEntity {

    private String userName;
    private String password;
    private String data;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setData(String data) {
        this.data = data;
    }
}
