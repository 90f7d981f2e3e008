/*
 * Shows a mission screen header with an image, a title that a tap swaps for the rules text, and
 * Top/Recent tab buttons. The constructor inflates mission_header, wires the tap toggle and
 * selects the Top tab; setMission then fills the image, title and rules. The tab buttons are
 * public, so the hosting screen attaches their listeners and calls setModeTopSelected or
 * setModeRecentSelected. Each of those calls restyles both buttons and logs a MISSION_CHANGE_TAB
 * event to Flurry with the tab type.
 */
package com.zalvivio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;

import java.util.HashMap;

public class OFMissionHeaderView extends RelativeLayout {
    private View view;
    private ImageLoader imageLoader;

    //data
    private Mission current_mission;

    //view
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private View missionLayoutClickableView;
    /**
     * This class only styles these buttons; whatever selecting a tab does is set up by the code
     * that owns this header.
     */
    public Button recentButton;
    public Button topButton;

    /**
     * True while the rules are shown in place of the title; it starts false.
     */
    private boolean isDescriptionVisible;

    public OFMissionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.mission_header, this, true);
        }
        imageLoader = ImageLoader.getInstance();

        imageView = (ImageView)view.findViewById(R.id.mission_header_image);
        titleView = (TextView)view.findViewById(R.id.mission_header_title);
        titleView.setTypeface(OFHelper.ROBOTO_BLACK_FONT);
        descriptionView = (TextView)view.findViewById(R.id.mission_header_description);

        missionLayoutClickableView = view.findViewById(R.id.mission_layout_clickable);
        missionLayoutClickableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // current_mission is read only when the flag is false and may still be null then.
                // With null rules the title stays shown.
                if (isDescriptionVisible || (current_mission != null && current_mission.rules == null)) {
                    titleView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.GONE);
                    isDescriptionVisible = !isDescriptionVisible;
                } else {
                    titleView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.VISIBLE);
                    isDescriptionVisible = !isDescriptionVisible;
                }
            }
        });

        recentButton = (Button) view.findViewById(R.id.mission_recent_button);
        topButton = (Button) view.findViewById(R.id.mission_top_button);

        // Because this runs in the constructor, every header created logs a TOP tab event before
        // any mission is set.
        setModeTopSelected();
    }

    public void setMission(Mission mission) {
        this.current_mission = mission;

        if(current_mission != null) {

            // These options skip the memory cache, keep the disk cache and decode as RGB_565,
            // which uses 2 bytes per pixel instead of 4: a 1080x600 header takes 1,296,000 bytes
            // rather than 2,592,000. They are rebuilt on each call.
            final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            imageLoader.displayImage(mission.header_image_url(), imageView, defaultOptions);
            titleView.setText(mission.name.toUpperCase());

            // The rules text is what the tap toggle shows in place of the title.
            descriptionView.setText(mission.rules);

            // With no feats both tabs are hidden; nothing here makes them visible again, so a
            // later mission with feats leaves them hidden.
            if(mission.feats_count < 1) {
                recentButton.setVisibility(View.GONE);
                topButton.setVisibility(View.GONE);
            }
        }
    }

    public void setModeTopSelected() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("TAB_TYPE","TOP");
        FlurryAgent.logEvent("MISSION_CHANGE_TAB", parameters);

        // The selected tab gets a white background and black text; the other gets the
        // bg_toggle_off drawable and grey text. setModeRecentSelected applies the mirror image.
        topButton.setBackgroundColor(getResources().getColor(R.color.bg_white));
        topButton.setTextColor(getResources().getColor(R.color.black));

        recentButton.setBackgroundResource(R.drawable.bg_toggle_off);
        recentButton.setTextColor(getResources().getColor(R.color.grey));
    }

    public void setModeRecentSelected() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("TAB_TYPE","RECENT");
        FlurryAgent.logEvent("MISSION_CHANGE_TAB", parameters);

        recentButton.setBackgroundColor(getResources().getColor(R.color.bg_white));
        recentButton.setTextColor(getResources().getColor(R.color.black));

        topButton.setBackgroundResource(R.drawable.bg_toggle_off);
        topButton.setTextColor(getResources().getColor(R.color.grey));
    }
}
