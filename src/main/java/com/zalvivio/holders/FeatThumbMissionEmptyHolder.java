/*
 * Styles the placeholder row shown when a mission has no photos. It looks up the two text views
 * once and sets their fonts; no data is bound.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;

public class FeatThumbMissionEmptyHolder {

	private TextView firstText;
	private TextView noPhotoText;

	public FeatThumbMissionEmptyHolder(View convertView, Context context) {

		this.noPhotoText = (TextView) convertView.findViewById(R.id.no_photo_text);
		this.noPhotoText.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

		this.firstText = (TextView) convertView.findViewById(R.id.first_text);
		this.firstText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
	}
}
