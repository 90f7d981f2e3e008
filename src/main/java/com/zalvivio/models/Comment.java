/*
 * Plain data for one comment and its author, plus two local flags for the state of posting it.
 */
package com.zalvivio.models;

import java.util.Date;

public class Comment {
    public Date created_at;
    public int id;
    public int commentable_id;
    public String comment;
    public User user;

    public boolean is_posting = false;
    public boolean post_with_success = true;
}
