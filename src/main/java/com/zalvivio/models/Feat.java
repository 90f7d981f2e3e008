/*
 * Holds one feat with its mission, author, image sizes, medals, likes and comments, plus a
 * clickable username span built on the client. After JSON mapping, didMap or didMapFromJSON has to
 * run to fill userString with the author's name. The comment helpers expect comments and user to
 * be set.
 */
package com.zalvivio.models;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvivio.utils.OFClickableSpan;
import com.zalvivio.utils.OFSpannableString;

import java.util.ArrayList;
import java.util.Date;

public class Feat {
    public int id;
    public int user_id;
    public int comments_count;
    public int likes_count;
    public Date created_at;
    public int mission_id;
    public Mission mission;
    public User user;
    public boolean fb_share;
    public String past_tense;
    public boolean liked;
    public Sizes sizes;
    public ArrayList<Medal> medals;

    public ArrayList<Like> likes;
    public ArrayList<Comment> comments;
    public OFSpannableString userString;

    /**
     * userString starts empty and is filled only by didMapFromJSON.
     */
    public Feat() {
        userString = new OFSpannableString();
    }

    public class Sizes {
        public String bigthumb;
        public String large;
        public String normal;
    }

    /**
     * A null or empty list is skipped. Each feat gets its span built with the same context.
     */
    public static void didMap(ArrayList<Feat> feats, Context context){
        if(feats != null && feats.size() > 0) {
            for (Feat f : feats) {
                f.didMapFromJSON(context);
            }
        }
    }

    /**
     * Compares comments_count with the number of comments in the list; for example, 12 and 3 give
     * true.
     */
    public boolean hasMoreComments(){
        return comments_count > this.comments.size();
    }

    /**
     * Returns null, not an empty list, when there are no comments. The first comment counts as the
     * caption when its author is the feat's author, so [caption by A, B, C] on A's feat gives [B,
     * C]. The clone is shallow, so both lists share the Comment objects.
     */
    public ArrayList<Comment> commentsWithoutCaption(){
        ArrayList<Comment> commentsWithoutCaption = null;
        if(this.comments.size() > 0){
            commentsWithoutCaption = (ArrayList<Comment>) this.comments.clone();
            Comment c = this.comments.get(0);
            // Removing caption comment
            if(c.user.id == this.user.id) {
                commentsWithoutCaption.remove(0);
            }
        }
        return commentsWithoutCaption;
    }

    public void didMapFromJSON(Context context) {
        OFClickableSpan userLink = new OFClickableSpan(this.user, context);
        this.userString.addString(this.user.username, userLink);
    }

    @Override
    public String toString() {
        // Serializes the whole feat with a default Gson.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
