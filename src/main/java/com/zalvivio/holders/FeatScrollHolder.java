/*
 * Fills one feat row (a posted photo with its author, title, time, likes, comments and medals) and
 * handles taps on it. The constructor looks up the child views, sets their fonts and attaches
 * click listeners. setFeat then loads a feat into those views each time the row is reused. Every
 * listener reads currentFeat, so setFeat must run before any tap is handled. like() and the
 * options dialog send their changes through OFClient. A delete either asks the adapter to drop
 * this holder or closes the hosting screen. The span objects and the title string are created once
 * and refilled on every bind.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.activities.likes.LikeActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Comment;
import com.zalvivio.models.Feat;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.OFClickableSpan;
import com.zalvivio.utils.OFSpannableString;
import com.zalvivio.views.OFDoubleTapImageView;
import com.zalvivio.views.OFFeatMedalView;
import com.zalvivio.views.OFFeatOptionsDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

public class FeatScrollHolder {
	
	/**
	 * May be null. In that case a delete finishes the hosting activity, which is cast to
	 * CommentActivity, instead of removing a list row.
	 */
	private final FeatScrollAdapter adapterf;
	private final Context context;
	private TextView title;
	private ImageButton avatarView;
	public OFDoubleTapImageView imageView;
	public TextView featDescription;
	private Button likesButton;
	private Button likesLinkButton;
	private ImageLoader imageLoader;
	/**
	 * Set by setFeat and read by every click listener and by like, updateLikedPosition and
	 * sharePhoto.
	 */
	private Feat currentFeat;
	private TextView separator_view;
	/**
	 * A span instance marks only one range of a spannable, so the username and the past-tense part
	 * each get their own blue span, blueSpan and blueSpan2.
	 */
	private StyleSpan boldSopan;
	private ForegroundColorSpan blueSpan;
	private ForegroundColorSpan blueSpan2;
	private RelativeLayout olderCommentsLayout;
	private Button commentsButton;
	private ImageButton optionsButton;
	private Button shareButton;
	/**
	 * Created once and reused. setFeat points current_object at the user or the feat before each
	 * bind.
	 */
	private OFClickableSpan userClickableSpan;
	private OFClickableSpan missionClickableSpan;

	public int position;
	private ProgressBar olderCommentsProgressbar;
	private TextView feat_time;
	private ViewStub medalViewStub;
	private OFFeatMedalView medalView;
	private OFSpannableString mainTitleString;
	/**
	 * True in a feed. False on the comment screen, where the older-comments control can appear,
	 * the comments button turns grey and its click does nothing.
	 */
	public boolean isInFeed = true;
	private OFFeatOptionsDialog dialog;
	public Button olderCommentsButton;

	public FeatScrollHolder(View convertView, Context ct, boolean isInFeeds,FeatScrollAdapter adapter) {
		this.context = ct;
		this.isInFeed = isInFeeds;
		this.adapterf = adapter;

		this.avatarView = (ImageButton) convertView.findViewById(R.id.avatar_image);
		this.avatarView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//open user activity
				Intent user_intent = new Intent(context, UserActivity.class);
				// Opens the profile of the feat's author, not the viewer's own profile.
				user_intent.putExtra("current_user_id", currentFeat.user.id);
				context.startActivity(user_intent);
			}
		});
		this.imageLoader = ImageLoader.getInstance();

		this.imageView = (OFDoubleTapImageView) convertView.findViewById(R.id.feat_image);
		this.featDescription = (TextView) convertView.findViewById(R.id.feat_description);
		this.featDescription.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

		this.title = (TextView) convertView.findViewById(R.id.feat_title);
		this.title.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
		userClickableSpan = new OFClickableSpan(context);
		this.mainTitleString = new OFSpannableString();
		missionClickableSpan = new OFClickableSpan(context,OFClickableSpan.OFClickableSpanType.TYPE_MISSION);
		this.feat_time = (TextView) convertView.findViewById(R.id.feat_time);
		this.feat_time.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);

		this.likesButton = (Button) convertView.findViewById(R.id.like_button);
		this.likesButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		this.likesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//send like to server
				like(false);
			}
		});

		this.commentsButton = (Button) convertView.findViewById(R.id.comments_view);
		this.commentsButton.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		// Outside the feed the comments button has no action, because its listener checks
		// isInFeed, so it is shown greyed.
		if (!isInFeeds){
			commentsButton.setTextColor(ct.getResources().getColor(R.color.grey));
		}
		
		this.olderCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.older_comments_layout);
		this.olderCommentsButton = (Button) convertView.findViewById(R.id.older_comments_button);
		this.olderCommentsButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
		this.olderCommentsProgressbar = (ProgressBar) convertView.findViewById(R.id.older_comments_progressbar);
		
		this.likesLinkButton = (Button) convertView.findViewById(R.id.likes_view);
		this.likesLinkButton.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		
		this.medalViewStub = (ViewStub) convertView.findViewById(R.id.feat_medal_viewstub);
		
		this.separator_view = (TextView) convertView.findViewById(R.id.separator_view);
		this.separator_view.setVisibility(View.VISIBLE);
		
		this.boldSopan = new StyleSpan(Typeface.BOLD);
		this.blueSpan = new ForegroundColorSpan(ct.getResources().getColor(R.color.blue));		
		this.blueSpan2 = new ForegroundColorSpan(ct.getResources().getColor(R.color.blue));
		this.shareButton = (Button) convertView.findViewById(R.id.share_button);
		this.shareButton.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		this.shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//share feat image
				sharePhoto();
				
			}
		});
		
		this.optionsButton = (ImageButton) convertView.findViewById(R.id.option_button);
		this.optionsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//open share/delete dialog
				FlurryAgent.logEvent("PHOTO_SHARE_BUTTON");
				// A new dialog is built on every tap and replaces the field, and its buttons are
				// rewired each time.
				dialog = new OFFeatOptionsDialog(context);
				dialog.show();
				dialog.shareButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						sharePhoto();
					}
				});

				dialog.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Both branches send the delete to the server. With an adapter the row is
						// then removed from the list. Without one the single-feat screen is
						// closed.
						if (adapterf!=null) {
							OFClient.deleteFeat(currentFeat);
							adapterf.deleteFeat(FeatScrollHolder.this);
						}else {
							OFClient.deleteFeat(currentFeat);
							((CommentActivity)context).finish();
						}
					}
				});
			}
		});
	}
	
	/**
	 * visible shows or hides the whole older-comments area. animated swaps the button for the
	 * progress bar, for example (true, true) while older comments are loading.
	 */
	public void setOldCommentsButtonVisible(boolean visible,boolean animated){
		setOldCommentsButtonAnimation(animated);
		if (visible){
			olderCommentsLayout.setVisibility(View.VISIBLE);
		}else{
			olderCommentsLayout.setVisibility(View.GONE);
		}
	}
	
	private void setOldCommentsButtonAnimation(boolean animated){
		if (animated){
			olderCommentsButton.setVisibility(View.GONE);
			olderCommentsProgressbar.setVisibility(View.VISIBLE);
		}else{
			olderCommentsButton.setVisibility(View.VISIBLE);
			olderCommentsProgressbar.setVisibility(View.GONE);
		}
	}

	public void setFeat(Feat feat) {
		currentFeat = feat;
		imageLoader.displayImage(currentFeat.user.avatar_image, avatarView);
		imageView.setFeat(currentFeat,this);

		// The holder is reused across rows, so the title left over from the previous feat is
		// cleared before the new parts are appended.
		mainTitleString.clear();
		userClickableSpan.current_object = currentFeat.user;
		// The trailing space keeps the username apart from the past-tense text that follows.
		mainTitleString.addString(currentFeat.user.username+" ", userClickableSpan,boldSopan,blueSpan);
		missionClickableSpan.current_object = currentFeat;
		mainTitleString.addString(currentFeat.past_tense, missionClickableSpan,blueSpan2);
		title.setText(mainTitleString.text);
		// Without LinkMovementMethod the clickable spans in the title would not receive taps.
		title.setMovementMethod(LinkMovementMethod.getInstance());
		// A minimum resolution of 0 lets the relative time go down to seconds, such as "5 seconds
		// ago", measured against the current clock.
		feat_time.setText(DateUtils.getRelativeTimeSpanString(currentFeat.created_at.getTime(),new Date().getTime(),0));
		updateLikedPosition();
		// The older-comments control appears only off the feed and only when the feat reports more
		// comments than are loaded.
		if (feat.hasMoreComments() && !isInFeed){
			setOldCommentsButtonVisible(true, false);
		}else{
			setOldCommentsButtonVisible(false,false);
		}
		
		// If the first comment is by the feat's author, it is shown as the description and left
		// out of the count. For example, comments_count 3 with the author's caption first shows
		// the caption and a count of 2. This step reads comments.get(0), so a positive count
		// requires a non-empty comments list.
		int comment_count = currentFeat.comments_count;
		if (comment_count>0){
			commentsButton.setOnClickListener(commentsButtonListener);
			Comment firstComment = currentFeat.comments.get(0);
			if (firstComment.user.id==feat.user_id){
				featDescription.setVisibility(View.VISIBLE);
				featDescription.setText(firstComment.comment);
				comment_count = comment_count -1 ;
			}else{
				featDescription.setVisibility(View.GONE);
			}
		}else{
			commentsButton.setOnClickListener(null);
			featDescription.setVisibility(View.GONE);
		}

		// The string resource is a MessageFormat pattern that takes the adjusted comment count as
		// argument {0}.
		String fmt = context.getResources().getString(R.string.feat_comment_number);
		commentsButton.setText(MessageFormat.format(fmt, comment_count));
		commentsButton.setMovementMethod(LinkMovementMethod.getInstance());

		if (currentFeat.likes_count>0){
			likesLinkButton.setText(currentFeat.likes_count+ " likes");
			likesLinkButton.setMovementMethod(LinkMovementMethod.getInstance());
			likesLinkButton.setOnClickListener(likesLinkButtonListener);
		}else{
			likesLinkButton.setText("No likes");
			likesLinkButton.setOnClickListener(null);
		}

		// On the viewer's own feat the options button, which offers share and delete, replaces the
		// plain share button. With no logged-in user the share button is shown.
		if (OFHelper.helper().me!=null && currentFeat.user_id == OFHelper.helper().me.id){
			shareButton.setVisibility(View.GONE);
			optionsButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.VISIBLE);
			optionsButton.setVisibility(View.GONE);
		}
		
		// A ViewStub can be inflated only once, so the inflated medal view is cached in medalView.
		// A later feat without medals just hides it.
		if (currentFeat.medals != null && currentFeat.medals.size()>0){
			if (medalView == null){
				medalView = (OFFeatMedalView) medalViewStub.inflate().findViewById(R.id.feat_medal_real);
			}
			medalView.setFeat(currentFeat);
			medalView.setVisibility(View.VISIBLE);
		}else if(medalView!=null && (currentFeat.medals == null || currentFeat.medals.size()==0)){
			medalView.setVisibility(View.GONE);
		}

	}

	View.OnClickListener commentsButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//open comment scroll
			if (isInFeed){
				FlurryAgent.logEvent("PHOTO_COMMENTS_BUTTON ");
				Intent comment_intent = new Intent(context, CommentActivity.class);
				comment_intent.putExtra("current_feat_id", currentFeat.id);
				context.startActivity(comment_intent);
			}
		}
	};

	View.OnClickListener likesLinkButtonListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			//open the list of people who like this feat
			if (OFHelper.helper().checkLogin()){
				FlurryAgent.logEvent("PHOTO_LIKES_BUTTON");
				Intent like_intent = new Intent(context, LikeActivity.class);
				like_intent.putExtra("current_feat_id", currentFeat.id);
				context.startActivity(like_intent);
			}
		}
	};



	/**
	 * Toggles the like. If the feat is liked it sends an unlike. Otherwise it logs the event with
	 * its tap source and sends a like, passing the context only for a button tap. The button is
	 * then redrawn from currentFeat as it stands when the call returns.
	 */
	public void like(boolean doubletap){
		
		if (currentFeat.liked){
			OFClient.unLikeFeat(currentFeat);
		}else{
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("LIKE_DOUBLE_TAP", String.valueOf(doubletap));
			parameters.put("LIKE_FROM_THUMB", "false");
			FlurryAgent.logEvent("PHOTO_LIKE",parameters);
			if (!doubletap){
				OFClient.likeFeat(currentFeat, context);
			}else{
				OFClient.likeFeat(currentFeat);		
				
			}
		}
		updateLikedPosition();
	}

	/**
	 * Grey background when not liked and red when liked. The button shows likes_count, or empty
	 * text at zero.
	 */
	private void updateLikedPosition(){
		if (!currentFeat.liked){
			likesButton.setBackgroundResource(R.drawable.button_grey_off);
			likesButton.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			likesButton.setBackgroundResource(R.drawable.button_red_off);
			likesButton.setTextColor(context.getResources().getColor(R.color.white));

		}
		if (currentFeat.likes_count>0){
			likesButton.setText(String.valueOf(currentFeat.likes_count));
		}else{
			likesButton.setText("");		
		}
	}

	/**
	 * Does nothing until the image view holds a bitmap. The bitmap is saved to a file and offered
	 * to other apps through an ACTION_SEND chooser as a JPEG with a subject and text.
	 */
	public void sharePhoto(){

		if (imageView.currentBitmap != null){
			
			File file = OFHelper.helper().saveShareBitmap(imageView.currentBitmap);
			// Nothing is shared when the picture could not be written.
			if (file == null) return;
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_extra_subject));
			share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_extra_text));
			
			Uri uri = Uri.fromFile(file);

			share.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_extra_subject)));
		}
	}
}
