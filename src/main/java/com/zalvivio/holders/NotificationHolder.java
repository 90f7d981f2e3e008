/*
 * Fills a notification row with the notifier's avatar, the message, a relative time and an
 * optional preview image. The row background marks unread items. Tapping the avatar opens the
 * notifier's profile. Tapping the preview opens the notification's URL through OFHelper. Both
 * listeners read current_notification, which setNotification sets on each reuse.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Notification;

import java.util.Date;

public class NotificationHolder {
	private ImageView notifierView;
	private ImageView notifiableView;
	private TextView notificationText;
	private TextView timeView;
	private ImageLoader imageLoader;
	private final Context contextf;
	private Notification current_notification;
	private View convertView;

	public NotificationHolder(View convertView, Context context) {
		this.contextf = context;
		this.convertView = convertView;
		// The layout view is an ImageButton, which lets it take taps, but the field only needs
		// ImageView methods.
		this.notifierView = (ImageButton) convertView.findViewById(R.id.notifier_image);
		this.notifierView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent user_intent = new Intent(contextf, UserActivity.class);
				user_intent.putExtra("current_user_id", current_notification.user.id);
				contextf.startActivity(user_intent);
			}
		});
		this.notifiableView = (ImageView) convertView.findViewById(R.id.notifiable_image);
		this.notificationText = (TextView) convertView.findViewById(R.id.notification_text);
		this.notificationText.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
		this.timeView = (TextView) convertView.findViewById(R.id.time_text);
		this.imageLoader = ImageLoader.getInstance();
		this.notifiableView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is handed to OFHelper.openIntentViaUri, which decides which screen to
				// open for it.
				OFHelper.openIntentViaUri(contextf, Uri.parse(current_notification.url));
			}
		});
	}

	public void setNotification(Notification notification){
		current_notification = notification;
		notificationText.setText(current_notification.string);
		timeView.setText(DateUtils.getRelativeTimeSpanString(notification.created_at.getTime(),new Date().getTime(),0));

		imageLoader.displayImage(current_notification.user.avatar_image,notifierView);
		// The preview is shown only for URLs containing "feats" or "medals". Any other URL, or a
		// null one, hides the preview, so a tap on it cannot be made.
		if (current_notification.url!=null &&
				(current_notification.url.contains("feats") || current_notification.url.contains("medals"))){
			notifiableView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(current_notification.notifiable_url,notifiableView);
		}else{
			notifiableView.setVisibility(View.GONE);
		}
		
		// The background is set in both branches because the row view is reused. Without resetting
		// it, a read item could keep the yellow left over from an earlier unread one.
		if (!current_notification.read){
			convertView.setBackgroundColor(contextf.getResources().getColor(R.color.yellow_selected));
		}else{
			convertView.setBackgroundColor(contextf.getResources().getColor(R.color.transparent));
		}
	}
}
