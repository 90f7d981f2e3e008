/*
 * Plain data for one notification: its text, target URLs, read flag and user.
 */
package com.zalvivio.models;

import java.util.Date;

public class Notification {
    public int id;
    public Date created_at;
    public String notifiable_url;
    public boolean read;
    public String string;
    public String url;
    public User user;

}
