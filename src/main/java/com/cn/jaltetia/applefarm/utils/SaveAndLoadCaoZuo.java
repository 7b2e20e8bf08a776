/*
 * Two static mutable lists, of strings and Laba objects, shared process-wide by every caller.
 */
package com.cn.jaltetia.applefarm.utils;

import com.cn.jaltetia.applefarm.entity.Laba;

import java.util.ArrayList;
import java.util.List;

public class SaveAndLoadCaoZuo {

    public static List<String> list = new ArrayList<>();
    public static List<Laba> listLaba= new ArrayList<>();
}
