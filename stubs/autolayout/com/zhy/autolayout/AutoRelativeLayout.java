/* 替代品 (stubs/): com.zhy:autolayout 的 AutoRelativeLayout, 子 View 的 px 尺寸按设计稿换算 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Unlike the library's onMeasure scaling, sizes are scaled once here, at inflation.
            AutoUtils.scale(c, this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
