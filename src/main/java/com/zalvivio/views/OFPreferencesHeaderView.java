/*
 * Shows a header on the preferences screen with a user's avatar and username. The constructor
 * inflates preferences_header and looks up both views only when the inflater service is available;
 * setUser then sets the name at once and has ImageLoader fetch the avatar.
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
import com.zalvivio.models.User;

public class OFPreferencesHeaderView extends LinearLayout {
    private View view;
    private ImageLoader imageLoader;

    //data
    private User current_user;

    //view
    private ImageView user_avatar;
    private TextView user_name;

    public OFPreferencesHeaderView(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.preferences_header, this, true);

            user_avatar = (ImageView)view.findViewById(R.id.avatar_image);

            user_name = (TextView)view.findViewById(R.id.username_text);
            user_name.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

            // imageLoader is assigned only inside this check, along with the views that setUser
            // relies on.
            imageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * user must be non-null. Each call replaces the avatar and the name shown.
     */
    public void setUser(User user) {
        this.current_user = user;

        // The avatar comes from user.avatar_image through ImageLoader and can appear after the
        // name is already set.
        imageLoader.displayImage(user.avatar_image, user_avatar);

        user_name.setText(user.username);
    }
}
