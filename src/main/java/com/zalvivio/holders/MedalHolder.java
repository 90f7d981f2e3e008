/*
 * Shows one medal in a list row. The constructor finds the image and name views and takes the
 * shared ImageLoader; setMedal is called on each reuse to load the medal's remote image and its
 * display name.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Medal;

public class MedalHolder {
	private ImageView medalImageView;
	private TextView medalNameText;
	private final Context contextf;
	private ImageLoader imageLoader;

	public MedalHolder(View convertView, Context context) {
		this.contextf = context;
		this.medalImageView = (ImageView) convertView.findViewById(R.id.medal_image);
		this.medalNameText = (TextView) convertView.findViewById(R.id.medal_name);
		this.medalNameText.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		this.imageLoader = ImageLoader.getInstance();
	}

	public void setMedal(Medal medal){
		// The loader fetches the image asynchronously into the view, so the picture can appear
		// after the name.
		imageLoader.displayImage(medal.remote_image,medalImageView);
		medalNameText.setText(medal.showname);
	}
}
