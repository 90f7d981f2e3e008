/*
 * Shows one search result row as either a Mission or a Quest, and opens the camera for missions.
 * The constructor finds the row's views and wires the do-it button once. setObject then stores the
 * item in currentObject, which the click handler reads at click time. Missions get a
 * regular-weight title and the do-it button; any other item is shown as an uppercased quest
 * keyword with the theme icon and subtitle.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvivio.R;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.search.SearchActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;
import com.zalvivio.models.Quest;

public class SearchRowHolder {
    /**
     * The click handler casts this to SearchActivity, so the holder must be built with that
     * activity as its context.
     */
    private final Context contextf;
    private TextView txt;
    private TextView themeText;
    private ImageButton doitButton;
    private ImageView themeButton;
    public Object currentObject;


    public SearchRowHolder(View convertView, Context context) {
        contextf = context;
        txt = (TextView)convertView.findViewById(R.id.search_title);
        txt.setTypeface(OFHelper.ROBOTO_BOLD_FONT);
        themeText = (TextView)convertView.findViewById(R.id.search_subtitle);
        themeText.setTypeface(OFHelper.ROBOTO_BOLD_FONT);
        doitButton = (ImageButton)convertView.findViewById(R.id.doit_button);
        // Attached once and acts only while the row holds a Mission, so taps on quest rows do
        // nothing.
        doitButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                if (currentObject != null && currentObject instanceof Mission) {
                    FlurryAgent.logEvent("CAMERA_OPEN");

                    Intent camera_intent = new Intent(contextf, CameraActivity.class);
                    // Only the @Expose fields of Mission (id, name, rules, feats_count, accepted)
                    // go into the JSON; the feats list is left out.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // The mission goes to the camera as JSON under "mission", and the result
                    // returns to SearchActivity with request code
                    // CameraActivity.LOGGED_FROM_CAMERA.
                    camera_intent.putExtra("mission", gson.toJson(currentObject));
                    ((SearchActivity)contextf).startActivityForResult(camera_intent, CameraActivity.LOGGED_FROM_CAMERA);
                }
            }
        });
        themeButton = (ImageView) convertView.findViewById(R.id.theme_button);
    }

    public void setObject(Object object){
        currentObject = object;

        // Any object that is not a Mission is cast to Quest, so only these two types may be
        // passed. Typeface and visibility are set in both branches so the previous item's look
        // never carries over.
        if (currentObject instanceof Mission) {
            Mission mission = (Mission)currentObject;

            txt.setText(mission.name);
            txt.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
            doitButton.setVisibility(View.VISIBLE);
            themeButton.setVisibility(View.GONE);
            themeText.setVisibility(View.GONE);
        } else {
            Quest quest = (Quest)currentObject;

            txt.setText(quest.keyword.toUpperCase());
            txt.setTypeface(OFHelper.ROBOTO_BOLD_FONT);
            doitButton.setVisibility(View.GONE);
            themeButton.setVisibility(View.VISIBLE);
            themeText.setVisibility(View.VISIBLE);
        }
    }
}
