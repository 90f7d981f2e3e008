/*
 * Header for a quest: the constructor inflates the quest_header layout into this view and styles
 * the title and description, then setQuest fills the title, description and background image from
 * a Quest.
 */
package com.zalvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Quest;

public class OFQuestHeaderView extends RelativeLayout {

	private View view;
	private ImageView backgroundView;
	private TextView descriptionView;
	private TextView titleView;

	private ImageLoader imageLoader;
	
	/**
	 * Must be set before setQuest to take effect; when true the description shows "by" plus the
	 * signed-in user's username instead of the quest description.
	 */
	public boolean isQuestHeaderForUser;

	public OFQuestHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.quest_header, this,
					true);
		}
		imageLoader = ImageLoader.getInstance();
		backgroundView = (ImageView) view.findViewById(R.id.background_view);
		descriptionView = (TextView) view.findViewById(R.id.quest_header_desc);
		descriptionView.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
		titleView = (TextView) view.findViewById(R.id.quest_header_title);
		titleView.setTypeface(OFHelper.ROBOTO_BLACK_FONT);
	}
	public void setQuest(Quest q) {
		if (q != null) {
			// The title is the keyword upper-cased with the default locale; a null quest leaves
			// every field untouched.
			titleView.setText(q.keyword.toUpperCase() );
			if (isQuestHeaderForUser == false) {
				descriptionView.setText(q.description);
			} else {
	            // With no signed-in user the description keeps whatever text it had before.
	            if (OFHelper.helper().me != null) {
	                descriptionView.setText("by " + OFHelper.helper().me.username);
	            }
			}
			imageLoader.displayImage(q.header_image_url(), backgroundView);
		}
	}
}
