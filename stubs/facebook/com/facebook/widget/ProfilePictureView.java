// Plain stand-in for the Facebook SDK's ProfilePictureView, not the real library: shows a plain
// placeholder colour instead of the profile picture.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        setBackgroundColor(profileId != null ? Color.LTGRAY : Color.TRANSPARENT);
    }
}
