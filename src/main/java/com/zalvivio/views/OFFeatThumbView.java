/*
 * Shows a feat's big thumbnail in a square view and, on tap, starts the comments screen for that
 * feat.
 */
package com.zalvivio.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.models.Feat;

/**
 * Square thumbnail of a feat; a tap opens the feat's comments screen.
 */
public class OFFeatThumbView extends OFSquareImageView implements View.OnClickListener {

    private Feat currentFeat;

    public OFFeatThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFeat(Feat feat) {
        // Kept for the click handler, so setFeat must run before the view can be tapped.
        currentFeat = feat;
        ImageLoader.getInstance().displayImage(feat.sizes.bigthumb, this);
    }

    @Override
    public void onClick(View view) {
        Intent comment_intent = new Intent(getContext(), CommentActivity.class);
        // Only the feat's id is passed, under the key "current_feat_id".
        comment_intent.putExtra("current_feat_id", currentFeat.id);
        getContext().startActivity(comment_intent);
    }
}
