package com.cn.jaltetia.applefarm.entity;

/**
 * description：EventBus 事件（私聊消息），不带数据
 */

public class ChatMsg {
}
