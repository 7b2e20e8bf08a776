package com.cn.jaltetia.applefarm.entity;

public class M {
    public int msg;
    public String key;
    public  M(int msg){
        this.msg=msg;
    }
    public  M(String key){
        this.key=key;
    }
}
