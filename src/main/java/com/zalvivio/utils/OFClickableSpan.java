/*
 * Makes a span of text act as a link with no underline that opens a screen for the object attached
 * to it. The type is checked first: a comments or likes span opens that Feat's comment or like
 * list. After that, a User opens the user screen, and a Feat with the mission type opens its
 * mission screen. The ids travel as intent extras that the target activities read.
 */
package com.zalvivio.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.activities.likes.LikeActivity;
import com.zalvivio.activities.missions.MissionActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.models.Feat;
import com.zalvivio.models.User;

public class OFClickableSpan extends ClickableSpan {
  /**
   * This field is public, so callers may set or swap the object after construction. onClick reads
   * it at click time.
   */
  public Object current_object;
  private Context current_context;
  private OFClickableSpanType current_type;

  public OFClickableSpan() {
    super();
  }

  public OFClickableSpan(Context c) {
    current_context = c;
  }

  public OFClickableSpan(Context c, OFClickableSpanType type) {
    current_context = c;
    current_type = type;
  }

  public OFClickableSpan(Object o, Context c) {
    current_object = o;
    current_context = c;
  }

  public OFClickableSpan(Object o, Context c, OFClickableSpanType type) {
    current_object = o;
    current_context = c;
    current_type = type;
  }

  /**
   * The superclass is skipped, and it would also apply the link colour, so the span keeps the
   * surrounding text colour.
   */
  @Override
  public void updateDrawState(TextPaint ds) {// override updateDrawState
    ds.setUnderlineText(false); // set to false to remove underline
  }

  @Override
  public void onClick(View widget) {
    // start the activity
    if(current_type == OFClickableSpanType.TYPE_COMMENTS) { // Start the CommentActivity for the current_feat_id
      Intent comment_intent = new Intent(current_context, CommentActivity.class);
      comment_intent.putExtra("current_feat_id", ((Feat) current_object).id);
      current_context.startActivity(comment_intent);
    } else if(current_type == OFClickableSpanType.TYPE_LIKES) { // Start the LikeActivity for the current_feat_id
      Intent like_intent = new Intent(current_context, LikeActivity.class);
      like_intent.putExtra("current_feat_id", ((Feat) current_object).id);
      current_context.startActivity(like_intent);
    } else if (current_object instanceof User) {
      Intent user_intent = new Intent(current_context, UserActivity.class);
      user_intent.putExtra("current_user_id", ((User) current_object).id);
      current_context.startActivity(user_intent);
    } else if (current_object instanceof Feat) {
      // A Feat with no type, or with any type other than the mission type, gets no action on
      // click.
      if(current_type == OFClickableSpanType.TYPE_MISSION) {
        Intent mission_intent = new Intent(current_context, MissionActivity.class);

        mission_intent.putExtra("current_mission_id", ((Feat) current_object).mission_id);

        current_context.startActivity(mission_intent);
      }
    }
  }

  public enum OFClickableSpanType {
    TYPE_COMMENTS,
    TYPE_LIKES,
    TYPE_MISSION
  }
}
