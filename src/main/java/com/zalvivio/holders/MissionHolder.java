/*
 * Shows one mission in a list row with its name and header image. Its "do it" button opens the
 * camera for that mission. setMission must run before the button is tapped, because the click
 * listener serialises currentMission. The context must be a QuestActivity, since the camera is
 * started for a result through that activity, so the result returns there.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;

public class MissionHolder {
	private ImageView headerView;
	private TextView missionTextView;
	private ImageLoader imageLoader;
	private final Context contextf;
	private Button do_it_button;
	private Mission currentMission;



	public MissionHolder(View convertView, Context context) {
		this.contextf = context;
		this.headerView = (ImageView) convertView.findViewById(R.id.mission_image);
		this.missionTextView = (TextView) convertView.findViewById(R.id.mission_name);
		this.do_it_button = (Button) convertView.findViewById(R.id.do_it_button);
		this.do_it_button.setOnClickListener(onDoItClickListener);
		this.missionTextView.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		this.imageLoader = ImageLoader.getInstance();
	}

	public void setMission(Mission mission){

		currentMission = mission;
		this.missionTextView.setText(currentMission.name);
		imageLoader.displayImage(currentMission.header_image_url(),headerView);
	}

	/**
	 * Logs the camera opening and passes the mission to CameraActivity as a JSON string in the
	 * "mission" extra.
	 */
	private View.OnClickListener onDoItClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FlurryAgent.logEvent("CAMERA_OPEN");
			Intent camera_intent = new Intent(contextf, CameraActivity.class);
			// Only fields marked with Gson's @Expose are written, so the extra carries just the
			// mission fields chosen for transfer.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			camera_intent.putExtra("mission",gson.toJson(currentMission));
			((QuestActivity)contextf).startActivityForResult(camera_intent, CameraActivity.LOGGED_FROM_CAMERA);

		}
	};
}
