/*
 * Binds one comment row: a bold clickable username followed by the comment text, the author's
 * avatar, and a status line showing "Sending", a relative post time or a red Retry link. The
 * holder is built once per row view and keeps its spans and listeners, while setComment swaps in
 * new data, so the avatar and retry handlers act on whichever comment was bound last. Retry hands
 * the comment text back to the owning CommentFragment to send again.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.fragments.comments.CommentFragment;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Comment;
import com.zalvivio.utils.OFClickableSpan;
import com.zalvivio.utils.OFSpannableString;

import java.util.Date;

public class CommentHolder {

    private TextView commentView;
    private ImageButton avatarButton;
    private ProgressBar inProgress;
    private TextView timeView;

    /**
     * Replaced by each setComment; the avatar and retry listeners read it when clicked instead of
     * capturing a comment.
     */
    private Comment currentComment;
    private OFClickableSpan userCommentClickableSpan;
    private OFClickableSpan retryClickable;
    /**
     * Reused across bindings and cleared at the start of setComment so earlier text does not pile
     * up.
     */
    private OFSpannableString commentsString = new OFSpannableString();

    private CommentFragment fragment;
    private ImageLoader imageLoader;
    private final Context contextf;

    public CommentHolder(View convertView, Context ctx, CommentFragment fr) {

        fragment = fr;
        contextf = ctx;

        commentView = (TextView) convertView.findViewById(R.id.comment_text);

        commentView.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

        avatarButton = (ImageButton) convertView.findViewById(R.id.avatar_image);

        // Opens the author's profile using the id from currentComment at click time, so a reused
        // row opens the current author.
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent user_intent = new Intent(contextf, UserActivity.class);
                user_intent.putExtra("current_user_id",currentComment.user.id);
                contextf.startActivity(user_intent);
            }
        });

        inProgress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        timeView = (TextView) convertView.findViewById(R.id.time_text);

        // One span shared by every binding; setComment points its current_object at each new
        // author.
        userCommentClickableSpan = new OFClickableSpan(ctx);

        imageLoader = ImageLoader.getInstance();
        retryClickable = new OFClickableSpan() {
            @Override
            public void onClick(View v) {
                // resend only the comment body, not the username prefix shown in the view
                fragment.sendComment(currentComment.comment);
            }
        };
    }

    public void setComment(Comment comment) {
        currentComment = comment;

        imageLoader.displayImage(comment.user.avatar_image, avatarButton);

        commentsString.clear();
        userCommentClickableSpan.current_object = comment.user;
        commentsString.addString(comment.user.username, userCommentClickableSpan, new StyleSpan(Typeface.BOLD));
        commentsString.addString(" " + comment.comment);

        commentView.setText(commentsString.text);
        // LinkMovementMethod is what makes the clickable username span respond to taps.
        commentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Posting takes precedence over success, and a comment that is neither posting nor
        // successful is treated as failed and offered a retry.
        if(comment.is_posting == true){
            inProgress.setVisibility(View.VISIBLE);
            timeView.setText("Sending");

        }else if (comment.post_with_success == true){
            inProgress.setVisibility(View.GONE);
            // Shows a span such as "5 minutes ago" from created_at to now; a minimum resolution of
            // 0 lets seconds appear.
            timeView.setText(DateUtils.getRelativeTimeSpanString(comment.created_at.getTime(), (new Date().getTime()), 0));

        } else{

            inProgress.setVisibility(View.GONE);
            OFSpannableString retryString = new OFSpannableString();

            retryString.addString("Retry", retryClickable, new StyleSpan(Typeface.BOLD),
                                                          new ForegroundColorSpan(contextf.getResources().getColor(R.color.red)));
            timeView.setText(retryString.text);
            // Without this movement method the Retry span would show but ignore taps.
            timeView.setMovementMethod(LinkMovementMethod.getInstance());

        }

    }

}
