/*
 * Inflates online_loading_view into this layout and does nothing else; it holds no data and has no
 * methods, so everything it shows comes from that layout.
 */
package com.zalvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvivio.R;

public class OFLoadingView extends RelativeLayout{
    private View view;

    public OFLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service the layout stays empty.
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.online_loading_view, this, true);
        }
    }
}
