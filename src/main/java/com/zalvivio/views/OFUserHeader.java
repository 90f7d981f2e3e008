/*
 * Profile header for a user: the constructor inflates the layout, applies fonts and wires four
 * click listeners, then setUser fills in the avatar, name, location, blurb and counts, and shows
 * either the follow or the settings button. The user passed to setUser is kept in currentUser,
 * which every listener reads, so setUser has to run before any button is clicked. The Recent and
 * Top tabs are public so the host can attach its own handlers. setModeRecentSelected and
 * setModeTopSelected only restyle the tabs and log an analytics event, while setModeTabs and
 * setModeNoTabs show or hide both.
 */
package com.zalvivio.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.friends.FollowersActivity;
import com.zalvivio.activities.medals.MedalsQuestsActivity;
import com.zalvivio.activities.preferences.PreferencesActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.OFSpannableString;

import java.text.MessageFormat;
import java.util.HashMap;

public class OFUserHeader extends RelativeLayout {

	/**
	 * Kept for reading string resources and for starting activities from the click listeners.
	 */
	private Context context;
	private View view;
	private ImageLoader imageLoader;


	/**
	 * This class sets no click listeners on the tabs, so switching between them is driven by
	 * whoever owns the header.
	 */
	public Button tabRecent;
	public Button tabTop;

	private ImageView avatarImage;
	private Button medalsButton;
	private Button followersButton;
	private TextView usernameText;
	private TextView cityCountryText;
	private TextView descriptionText;
	private TextView statsText;

	private Button settingsButton;
	private Button followButton;

	/**
	 * Set by setUser and null until then; all four click listeners dereference it.
	 */
	private User currentUser;

	public OFUserHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.user_header, this, true);
		}
		imageLoader = ImageLoader.getInstance();

		avatarImage = (ImageView) view.findViewById(R.id.avatar_image);

		medalsButton = (Button) view.findViewById(R.id.medals_button);
		medalsButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		medalsButton.setOnClickListener(medalsButtonListener);
		followersButton = (Button) view.findViewById(R.id.followers_button);
		followersButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		followersButton.setOnClickListener(followersButtonListener);
		usernameText = (TextView) view.findViewById(R.id.username_text);
		usernameText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		cityCountryText = (TextView) view.findViewById(R.id.city_country_text);
		cityCountryText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		descriptionText = (TextView) view.findViewById(R.id.description_text);
		descriptionText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		statsText = (TextView) view.findViewById(R.id.stats_text);
		statsText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		settingsButton = (Button) view.findViewById(R.id.settings_button);
		settingsButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		settingsButton.setOnClickListener(settingsButtonListener);
		followButton = (Button) view.findViewById(R.id.follow_button);
		followButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		followButton.setOnClickListener(followButtonListener);

		tabRecent = (Button)view.findViewById(R.id.tab_recent);
		tabRecent.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
		tabTop = (Button)view.findViewById(R.id.tab_top);
		tabTop.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
		// Recent is the initial tab, so building each header also logs one RECENT tab-change
		// event.
		setModeRecentSelected();
	}


	/**
	 * The selected tab gets a white background and black text, and the other gets the off-toggle
	 * drawable and grey text; setModeTopSelected is the mirror image. Each call logs
	 * USER_CHANGE_TAB with its TAB_TYPE, even if that tab is already selected.
	 */
	public void setModeRecentSelected() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("TAB_TYPE", "RECENT");
		FlurryAgent.logEvent("USER_CHANGE_TAB",parameters);
		tabRecent.setBackgroundColor(getResources().getColor(R.color.bg_white));
		tabRecent.setTextColor(getResources().getColor(R.color.black));
		tabTop.setBackgroundResource(R.drawable.bg_toggle_off);
		tabTop.setTextColor(getResources().getColor(R.color.grey));
	}

	public void setModeTopSelected() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("TAB_TYPE", "TOP");
		FlurryAgent.logEvent("USER_CHANGE_TAB",parameters);
		tabTop.setBackgroundColor(getResources().getColor(R.color.bg_white));
		tabTop.setTextColor(getResources().getColor(R.color.black));
		tabRecent.setBackgroundResource(R.drawable.bg_toggle_off);
		tabRecent.setTextColor(getResources().getColor(R.color.grey));
	}
	public void setModeTabs() {
		tabRecent.setVisibility(View.VISIBLE);
		tabTop.setVisibility(View.VISIBLE);
	}
	public void setModeNoTabs() {
		tabTop.setVisibility(View.GONE);
		tabRecent.setVisibility(View.GONE);
	}

	/**
	 * Stores u as currentUser first, so the listeners and followButtonState work on the same user;
	 * u must be non-null and carry stats for the medals count below.
	 */
	public void setUser(User u) {
		currentUser = u;
		imageLoader.displayImage(u.avatar_image, avatarImage);
		if (u.username != null) {
			// Only the first letter is capitalized, e.g. "alice" becomes "Alice"; without a
			// username the display name is shown unchanged.
			usernameText.setText(u.username.substring(0, 1).toUpperCase() + u.username.substring(1));
		} else {
			usernameText.setText(u.name);
		}
		// The location row is hidden whenever getLocale returns null.
		String locale = u.getLocale();
		if (locale != null) {
			cityCountryText.setText(locale);
			cityCountryText.setVisibility(View.VISIBLE);
		} else {
			cityCountryText.setVisibility(View.GONE);
		}
		// The blurb row is shown only for a non-null, non-empty blurb.
		if (u.blurb != null && u.blurb.length() > 0) {
			descriptionText.setText(u.blurb);
			descriptionText.setVisibility(View.VISIBLE);
		} else {
			descriptionText.setVisibility(View.GONE);
		}

		// Both resources are used as MessageFormat patterns with the count as argument {0}; the
		// medals count is taken from stats.quest_nums.
		String plur_medals = context.getResources().getString(R.string.medals_pluralize);
		String plur_followers = context.getResources().getString(R.string.followers_pluralize);
		medalsButton.setText(MessageFormat.format(plur_medals, currentUser.stats.quest_nums));
		followersButton.setText(MessageFormat.format(plur_followers, u.followers_count));

		// With feats_count 12 and total_likes_count 30 this builds "12 PHOTOS • 30 LIKES ", with
		// only the two numbers in bold.
		OFSpannableString statsString = new OFSpannableString();
		statsString.addString(String.valueOf(u.feats_count), new StyleSpan(android.graphics.Typeface.BOLD));
		statsString.addString( " PHOTOS • ");
		statsString.addString(String.valueOf(u.total_likes_count),  new StyleSpan(android.graphics.Typeface.BOLD));
		statsString.addString(" LIKES ");
		statsText.setText(statsString.text);
		// LinkMovementMethod lets any clickable spans in the stats text receive taps.
		statsText.setMovementMethod(LinkMovementMethod.getInstance());

		// Own profile shows settings instead of the follow button
		if (OFHelper.helper().me != null &&  OFHelper.helper().me.id == u.id) {
			followButton.setVisibility(View.GONE);
			settingsButton.setVisibility(View.VISIBLE);
		} else {
			followButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.GONE);
			// On another user's profile the follow button starts in the state given by that user's
			// followed flag.
			followButtonState(currentUser.followed);
		}
	} 

	/**
	 * Chooses follow or unfollow from the followed flag, then redraws the button from that flag as
	 * it reads after the OFClient call.
	 */
	View.OnClickListener followButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentUser.followed) {
				OFClient.unFollowUser(currentUser);
			} else {
				OFClient.followUser(currentUser);
			}
			followButtonState(currentUser.followed);
		}
	};

	/**
	 * Opens the medals and quests screen only when checkLogin passes, passing the profile owner's
	 * id as current_user_id.
	 */
	View.OnClickListener  medalsButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (OFHelper.helper().checkLogin()) {
				Intent medals_quest_intent = new Intent(context, MedalsQuestsActivity.class);
				medals_quest_intent.putExtra("current_user_id", currentUser.id);
				context.startActivity(medals_quest_intent);
			}
		}
	};

	/**
	 * Same login gate as the medals button; the followers screen receives the profile owner's id
	 * as current_user_id.
	 */
	View.OnClickListener followersButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (OFHelper.helper().checkLogin()) {
				Intent follower_intent = new Intent(context, FollowersActivity.class);
				follower_intent.putExtra("current_user_id", currentUser.id);
				context.startActivity(follower_intent);
			}
		}
	};

	/**
	 * The header's context must be a UserActivity for the cast to succeed, and the
	 * PreferencesActivity result comes back to it under LOGOUT_REQUEST_CODE.
	 */
	View.OnClickListener settingsButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent preferences_activity = new Intent(context, PreferencesActivity.class);
			((UserActivity) context).startActivityForResult(preferences_activity, PreferencesActivity.LOGOUT_REQUEST_CODE);
		}
	};

	/**
	 * Both states use white text; only the label and the background drawable differ between
	 * followed and not followed.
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
}
