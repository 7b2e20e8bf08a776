/*
 * Event that carries either an int code or a String key; the other field stays 0 or null.
 */
package com.cn.jaltetia.applefarm.entity;

public class RefreshMsg {
    public int msg;
    public String key;
    public  RefreshMsg(int msg){
        this.msg=msg;
    }
    public  RefreshMsg(String key){
        this.key=key;
    }
}
