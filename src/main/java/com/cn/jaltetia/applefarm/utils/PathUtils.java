/*
 * Collects the server URLs used across the app as constants. All of them share one host and
 * application root. Most end in a slash so that a path can be appended, and two end in query
 * syntax so that parameter values can follow.
 */
package com.cn.jaltetia.applefarm.utils;

public class PathUtils {
    /**
     * The trailing slash makes this a prefix for names appended after it.
     */
    public static final String IMAGEPATH="http://203.0.113.10/applefarm/Public/Uploads/";
    public static final String PUTIMG="http://203.0.113.10/applefarm/index.php/home/user/updateUser";
    public static final String STORE="http://203.0.113.10/applefarm/index.php/home/gfgoods/";
    public static final String USERINFOPATH="http://203.0.113.10/applefarm/index.php/home/order/";
    public static final String EXCHANGE_STORE="http://203.0.113.10/applefarm/index.php/home/mjgoods/";
    /**
     * UPDATE_ORDER, USERINFOPATH and ORDER hold the same URL.
     */
    public static final String UPDATE_ORDER="http://203.0.113.10/applefarm/index.php/home/order/";
    public static final String CHAT="http://203.0.113.10/applefarm/index.php/home/chat/";
    public static final String CHAT_PATH="http://203.0.113.10/applefarm/index.php/home/horn/";
    public static final String PLACE_PATH="http://203.0.113.10/applefarm/index.php/home/place/";
    public static final String EVENT="http://203.0.113.10/applefarm/index.php/home/event/";
    public static final String PET="http://203.0.113.10/applefarm/index.php/home/pet/";
    public static final String PACK_PATH="http://203.0.113.10/applefarm/index.php/home/pack/";
    /**
     * As a Retrofit base URL, this plus the relative path "updateUser" resolves to exactly PUTIMG.
     */
    public static final String USER_PATH="http://203.0.113.10/applefarm/index.php/home/user/";
    public static final String ORDER ="http://203.0.113.10/applefarm/index.php/home/order/";
    /**
     * Ends in '?', so callers append query parameters with no separator of their own.
     */
    public static final String SYSTEM="http://203.0.113.10/applefarm/index.php/home/system/sendsystem?";
    /**
     * Ends in "client_id=", so the id value is concatenated directly onto it.
     */
    public static final String UIDPATH = "http://203.0.113.10/applefarm/index.php/home/index/client?client_id=";
    public static final String ZHUANHUANPATH = "http://203.0.113.10/applefarm/app/appletocash?";


}
