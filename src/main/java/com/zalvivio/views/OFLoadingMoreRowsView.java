/*
 * Inflates online_loading_more_rows_view into this layout and keeps a reference to its progress
 * bar; the class has nothing beyond the constructor, so its look and behaviour come from that
 * layout.
 */
package com.zalvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvivio.R;

public class OFLoadingMoreRowsView extends LinearLayout{
    private View view;
    private ProgressBar progressBar;

    public OFLoadingMoreRowsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // If the inflater service is unavailable, nothing is inflated and progressBar stays
            // null.
            view = layoutInflater.inflate(R.layout.online_loading_more_rows_view, this, true);
            progressBar = (ProgressBar) view.findViewById(R.id.loading_more_rows_progressbar);
        }
    }
}
