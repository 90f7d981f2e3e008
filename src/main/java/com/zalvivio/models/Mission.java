/*
 * Mission data. Only the @Expose fields go into the JSON sent to the camera screen, and a mission
 * can also be built from a database cursor.
 */
package com.zalvivio.models;

import android.database.Cursor;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Mission {
	@Expose public int id;
	@Expose public String name;
	@Expose public String rules;
	@Expose public int feats_count;
    @Expose public boolean accepted;


    public ArrayList<Feat> feats;

    /**
     * Reads _id, name, rules and accepted from the cursor's current row. feats_count stays 0, and
     * accepted is true only for the integer 1.
     */
    public static Mission createFromCursor(Cursor c) {
        Mission m = new Mission();
        m.id = c.getInt(c.getColumnIndex("_id"));
        m.name = c.getString(c.getColumnIndex("name"));
        m.rules = c.getString(c.getColumnIndex("rules"));
        m.accepted = c.getInt(c.getColumnIndex("accepted")) == 1;

        return m;
    }

    /**
     * For id 42 the path is /missions/42/header.jpg on the mission media host.
     */
    public String header_image_url() {
        return String.format("%s/missions/%d/header.jpg", "https://media-cdn.example", id);
    }
}
