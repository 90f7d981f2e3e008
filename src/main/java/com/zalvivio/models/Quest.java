/*
 * Quest data with goal progress and a quota, loaded from JSON or a database cursor, plus helpers
 * that build the quest header and medal image URLs.
 */
package com.zalvivio.models;

import android.database.Cursor;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Quest {
    @Expose public int id;
    public Goal goal;
    public String name;
    public String description;
    public String keyword;
    public int quota;
    public ArrayList<Integer> mission_ids;

    /**
     * The desc column fills description; goal, quota and mission_ids stay unset.
     */
    public static Quest createFromCursor(Cursor c) {
        Quest q = new Quest();
        q.id = c.getInt(c.getColumnIndex("_id"));
        q.name = c.getString(c.getColumnIndex("name"));
        q.description = c.getString(c.getColumnIndex("desc"));
        q.keyword = c.getString(c.getColumnIndex("keyword"));

        return q;
    }

    /**
     * Complete once unique feats reach the quota: 5 against a quota of 5 is true, 4 is false.
     */
    public boolean isCompleted(){
        return this.goal.feats_count_uniq >= this.quota;
    }

    public String header_image_url() {
        return String.format("%s/quests/%d/iphone_title_header_big.png", "https://quest-cdn.example", id);
    }

    /**
     * For id 7 and level 2 the file is medal_quests/7/medal_small_level2.png on the quest media
     * host.
     */
    public String medal_unlocked_url_small(int level) {
        return String.format("%s/medal_quests/%s/medal_small_level%s.png", "https://quest-cdn.example", String.valueOf(this.id), String.valueOf(level));
    }
}
