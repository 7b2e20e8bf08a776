/*
 * Holds fixed string tags, such as event, friend info, die, growth, data, gain and system, kept in
 * one place for reuse.
 */
package com.cn.jaltetia.applefarm.utils;

public class EventMsgUtils {

    public static final String EVENT= "event";

    public static final String FRIENDINFO= "friendinfo";
//好友信息
    public static final String DIE= "die";

    public static final String GROUTH= "grouth";

    public static final String DATA= "d";

    public static final String GAIN= "gain";

    public static final String SYSTEM= "system";


}
