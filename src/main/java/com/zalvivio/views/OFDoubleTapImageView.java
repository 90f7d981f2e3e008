/*
 * Shows a feat's normal-size photo in a square view and turns a double tap into a like through the
 * row's FeatScrollHolder. setFeat must run before any touch, because the gesture listener calls
 * the holder that setFeat stores; setFeat also clears the shared bitmap field, which the loader
 * refills on completion.
 */
package com.zalvivio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalvivio.holders.FeatScrollHolder;
import com.zalvivio.models.Feat;

/**
 * The feat photo of a feed row. A double tap likes (or unlikes) the feat through its holder.
 */
public class OFDoubleTapImageView extends OFSquareImageView {

    /**
     * The loaded photo, null until it has loaded; the holder shares it.
     */
    public Bitmap currentBitmap;
    private FeatScrollHolder holder;
    private final GestureDetector gestureDetector;

    public OFDoubleTapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector receive the rest of the
                // gesture and recognise a second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                holder.like(true);
                return true;
            }
        });
    }

    public void setFeat(Feat feat, FeatScrollHolder holder) {
        this.holder = holder;
        // Cleared first, so a reused row never exposes the previous feat's photo while the new one
        // loads.
        currentBitmap = null;
        ImageLoader.getInstance().displayImage(feat.sizes.normal, this, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                currentBitmap = loadedImage;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the detector sees touches here; ImageView's own touch handling, click listeners
        // included, does not run.
        return gestureDetector.onTouchEvent(event);
    }
}
