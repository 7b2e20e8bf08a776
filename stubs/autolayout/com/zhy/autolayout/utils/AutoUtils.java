/*
 * 替代品 (stubs/): com.zhy:autolayout 不在任何仓库里, 这里只写本项目用到的成员.
 * 布局里的 px 按设计稿 (manifest 的 design_width / design_height) 换算到屏幕.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {
    private static int designWidth;
    private static int designHeight;

    public static void autoSize(View view) {
        if (view.getLayoutParams() != null) {
            scale(view.getContext(), view.getLayoutParams());
        }
    }

    /**
     * Only width, height and margins are scaled in this stub; the autolayout library also scales
     * attributes such as padding and text size.
     */
    public static void scale(Context context, ViewGroup.LayoutParams lp) {
        if (designWidth == 0) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                designWidth = info.metaData.getInt("design_width");
                designHeight = info.metaData.getInt("design_height");
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float x = (float) dm.widthPixels / designWidth;
        float y = (float) dm.heightPixels / designHeight;
        if (lp.width > 0) {
            lp.width = Math.max(1, Math.round(lp.width * x));
        }
        if (lp.height > 0) {
            lp.height = Math.max(1, Math.round(lp.height * y));
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            m.setMargins(Math.round(m.leftMargin * x), Math.round(m.topMargin * y),
                    Math.round(m.rightMargin * x), Math.round(m.bottomMargin * y));
        }
    }
}
