package com.zalvivio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.gson.GsonBuilder;
import com.zalvivio.R;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;

/**
 * "Do it" button of a mission: opens the camera for it. Its context must be the activity that
 * handles the camera result (request CameraActivity.LOGGED_FROM_CAMERA).
 */
public class OFDoItButtonView extends Button implements View.OnClickListener {

    private Mission currentMission;

    public OFDoItButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.action_do_it);
        setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        setOnClickListener(this);
    }

    public void setMission(Mission mission) {
        currentMission = mission;
    }

    @Override
    public void onClick(View view) {
        FlurryAgent.logEvent("CAMERA_OPEN");
        Intent camera_intent = new Intent(getContext(), CameraActivity.class);
        // Only the @Expose fields go to the camera, as the other do-it buttons do.
        camera_intent.putExtra("mission", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(currentMission));
        ((Activity) getContext()).startActivityForResult(camera_intent, CameraActivity.LOGGED_FROM_CAMERA);
    }
}
