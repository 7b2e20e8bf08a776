/*
 * Holds one private chat message as six String fields. Only the sender and the content can be read
 * back: id, to_user, create_time and is_send have setters but no getters here, so they are stored
 * but not exposed by this class.
 */
package com.cn.jaltetia.applefarm.entity;

/**
 * description：私聊消息实体类
 */

public class ChatEntity {

    private String id;
    private String from_user;
    private String to_user;
    private String content;
    private String create_time;
    private String is_send;

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom_user() {
        return from_user;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setIs_send(String is_send) {
        this.is_send = is_send;
    }
}
