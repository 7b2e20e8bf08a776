/*
 * Serializable broadcast message with an id, a sender and content, all Strings with both getters
 * and setters. Being Serializable lets it be passed whole in an Intent extra or a Bundle.
 */
package com.cn.jaltetia.applefarm.entity;

import java.io.Serializable;

/**
 * description：喇叭（世界广播）消息实体类
 */

public class Laba implements Serializable {

    private String id;
    private String from_user;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom_user() {
        return from_user;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
