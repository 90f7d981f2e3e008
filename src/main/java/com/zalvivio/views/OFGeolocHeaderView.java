/*
 * Shows a header with a quest's image and its name in capitals, and opens QuestActivity for the
 * most recently set quest when tapped anywhere. The constructor inflates geoloc_header into this
 * view and sets the click listener once; setQuest only replaces the data and refreshes the image
 * and title.
 */
package com.zalvivio.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Quest;

public class OFGeolocHeaderView extends RelativeLayout {
    private View view;
    private ImageLoader imageLoader;

    //data
    private Quest current_quest;

    //view
    private ImageView imageView;
    private TextView titleView;

    private final Context context;

    public OFGeolocHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.geoloc_header, this, true);
        }
        imageLoader = ImageLoader.getInstance();

        imageView = (ImageView)view.findViewById(R.id.geoloc_header_image);

        titleView = (TextView)view.findViewById(R.id.geoloc_header_title);
        titleView.setTypeface(OFHelper.ROBOTO_BLACK_FONT);

        // current_quest is read at tap time, so a quest has to be set before the header is tapped;
        // only its id is sent.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quest_intent = new Intent(context, QuestActivity.class);
                quest_intent.putExtra("current_quest_id", current_quest.id);
                context.startActivity(quest_intent);
            }
        });
    }

    public void setQuest(Quest quest) {
        current_quest = quest;

        // A null quest is stored, but the image and title keep whatever they showed before.
        if(current_quest != null) {
            imageLoader.displayImage(current_quest.header_image_url(), imageView);

            // toUpperCase() with no argument uses the device's default locale.
            titleView.setText(current_quest.name.toUpperCase());
        }
    }
}
