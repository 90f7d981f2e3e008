/*
 * Medal data with image URLs, colour and texts; isMedalQuest picks out quest medals by their genre
 * value.
 */
package com.zalvivio.models;

public class Medal {
    public int id;
    public int ref_id;
    public int parent_id;
    public String ref_type;
    public String genre;
    public String type;
    public String remote_image;
    public String remote_image_large;
    public String main_color;
    public String showname;
    public String first_description;
    public String succeed_description_new;

    /**
     * Case-sensitive match on "Quests"; genre must be non-null.
     */
    public boolean isMedalQuest() {
        return genre.equals("Quests");
        
    }
}
