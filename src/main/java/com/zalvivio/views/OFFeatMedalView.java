/*
 * Shows the first medal of a feat with a count of the remaining ones, and opens a dialog listing
 * the medals on tap. The layout is inflated into this LinearLayout once in the constructor, and
 * setFeat fills the three child views. The click handler reuses the feat that setFeat stored, so
 * setFeat must be called before the view can be tapped.
 */
package com.zalvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Feat;
import com.zalvivio.models.Medal;

/**
 * A feat's first medal with its name and the count of the others ("+2"). A tap lists them all
 * in an OFMedalsDialog.
 */
public class OFFeatMedalView extends LinearLayout implements View.OnClickListener {

    private ImageView medalImage;
    private TextView titleText;
    private TextView moreText;
    private Feat currentFeat;

    public OFFeatMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feat_medal, this, true);
        medalImage = (ImageView) findViewById(R.id.feat_medal_image);
        titleText = (TextView) findViewById(R.id.feat_medal_title_text);
        titleText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        moreText = (TextView) findViewById(R.id.feat_medal_type_text);
        moreText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        setOnClickListener(this);
    }

    /**
     * The feat must have at least one medal.
     */
    public void setFeat(Feat feat) {
        currentFeat = feat;
        // The first medal alone supplies the picture and the name; the others are only counted.
        Medal first = feat.medals.get(0);
        ImageLoader.getInstance().displayImage(first.remote_image, medalImage);
        titleText.setText(first.showname);
        // Example: three medals give more = 2, and "+2" is shown; a single medal gives "+0", which
        // is set but hidden.
        int more = feat.medals.size() - 1;
        moreText.setText("+" + more);
        moreText.setVisibility(more > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on every tap, from whatever feat was set last.
        new OFMedalsDialog(getContext(), currentFeat).show();
    }
}
