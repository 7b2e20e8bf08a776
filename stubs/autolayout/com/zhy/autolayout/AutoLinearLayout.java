/* 替代品 (stubs/): com.zhy:autolayout 的 AutoLinearLayout, 子 View 的 px 尺寸按设计稿换算 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Library scaling runs in onMeasure; here it happens once as params are built.
            AutoUtils.scale(c, this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
