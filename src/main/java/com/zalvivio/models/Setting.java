/*
 * User notification and sharing preferences. On a new object the first five flags start false and
 * the last three start true.
 */
package com.zalvivio.models;

public class Setting {
    public boolean notify_comment;
    public boolean notify_like;
    public boolean notify_relationship;
    public boolean notify_mention;
    public boolean notify_service;
    public boolean auto_likes_fb_sharing = true;
    public boolean notify_notifications_service = true;
    public boolean save_pictures_to_gallery = true;
}
