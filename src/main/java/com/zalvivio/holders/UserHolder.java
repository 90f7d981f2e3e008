/*
 * Shows a user's avatar, username and follow toggle, and opens that user's profile when the avatar
 * or name is tapped. setUser must run before any tap, because every listener reads currentUser.
 * The follow button is hidden on the signed-in user's own row. Otherwise a tap changes the
 * button's look at once and sends a follow or unfollow request through OFClient, chosen from the
 * user's followed flag.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

public class UserHolder {
    private final Context contextf;
    private ImageView avatarView;
    private TextView usernameText;
    private Button followButton;
    private ImageLoader imageLoader;

    private User currentUser;

    /**
     * Reads currentUser at tap time, so it opens whichever user setUser bound last, passing the id
     * in the "current_user_id" extra.
     */
    private View.OnClickListener pushIntentUserListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent user_intent = new Intent(contextf, UserActivity.class);
            user_intent.putExtra("current_user_id", currentUser.id);
            contextf.startActivity(user_intent);
        }
    };

    public UserHolder(View convertView, Context context) {
        contextf = context;
        avatarView = (ImageView)convertView.findViewById(R.id.avatar_image);
        usernameText = (TextView)convertView.findViewById(R.id.username_text);       usernameText.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        followButton = (Button)convertView.findViewById(R.id.follow_button);
        followButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        // followButtonListener is declared further down, but as a field initializer it is already
        // set before this constructor body runs.
        followButton.setOnClickListener(followButtonListener);
        imageLoader = ImageLoader.getInstance();

        avatarView.setOnClickListener(pushIntentUserListener);
        usernameText.setOnClickListener(pushIntentUserListener);
    }

    public void setUser(User user) {
        currentUser = user;

        usernameText.setText(user.username);
        imageLoader.displayImage(user.avatar_image, avatarView);

        followButtonState(user.followed);

        // Hidden only when a signed-in user exists and has the same id; with no one signed in, the
        // button stays visible.
        if (OFHelper.helper().me != null && OFHelper.helper().me.id == user.id) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both states use white text; only the label and the background drawable differ.
     */
    private void followButtonState(boolean follow) {
        if (follow) {
            followButton.setText("Followed!");
            followButton.setBackgroundResource(R.drawable.button_blue);
            followButton.setTextColor(Color.WHITE);
        } else {
            followButton.setText("Follow");
            followButton.setBackgroundResource(R.drawable.button_grey_off);
            followButton.setTextColor(Color.WHITE);
        }
    }

    View.OnClickListener followButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button shows the opposite of the stored flag right away. The request is picked
            // from the flag as it stands: true sends unfollow, false sends follow. The flag itself
            // is not changed here.
            followButtonState(!currentUser.followed);

            if (currentUser.followed) {
                FlurryAgent.logEvent("USER_UNFOLLOW");
                OFClient.unFollowUser(currentUser);
            } else {
                FlurryAgent.logEvent("USER_FOLLOW");
                OFClient.followUser(currentUser);
            }
        }
    };

}
