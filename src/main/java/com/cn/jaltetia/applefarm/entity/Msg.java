package com.cn.jaltetia.applefarm.entity;

/**
 * description：EventBus 事件（好友菜单刷新），不带数据
 */

public class Msg {
}
