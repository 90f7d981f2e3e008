/*
 * Holds the placeholder row shown in the feed when the user follows nobody: a bold message and a
 * button that opens FindFriendsActivity. Nothing changes after construction, so the holder needs
 * no bind method.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.activities.friends.FindFriendsActivity;
import com.zalvivio.helpers.OFHelper;

public class FeatScrollNoFollowingHolder {
	private TextView text;
	private Button ffButton;
	private final Context contextf;

	public FeatScrollNoFollowingHolder(View convertView, Context context) {
		contextf = context;

		this.text = (TextView) convertView.findViewById(R.id.no_following_text);
		this.text.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		this.ffButton = (Button) convertView.findViewById(R.id.find_friends_button);
		this.ffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the friend search from the context passed in, which must be able to start
				// activities.
				Intent find_friends_intent = new Intent(contextf, FindFriendsActivity.class);
				contextf.startActivity(find_friends_intent);
			}
		});
	}
}
