/*
 * Plain data for one like: its id, the liked item's id and the user.
 */
package com.zalvivio.models;

public class Like {
    public int id;
    public int likable_id;
    public User user;
}
