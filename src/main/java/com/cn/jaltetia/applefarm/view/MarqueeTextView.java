/*
 * Always reports itself as focused, so a marquee keeps scrolling even while another view holds
 * focus. Only the constructor used for XML inflation exists.
 */
package com.cn.jaltetia.applefarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯 TextView，始终认为自己有焦点，使跑马灯一直滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
