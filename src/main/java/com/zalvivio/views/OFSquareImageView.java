package com.zalvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that is always as tall as it is wide; callers make it a button with a click listener.
 */
public class OFSquareImageView extends ImageView {

    public OFSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
