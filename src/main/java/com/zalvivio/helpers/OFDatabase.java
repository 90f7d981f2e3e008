package com.zalvivio.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivio.models.Mission;
import com.zalvivio.models.Quest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Local catalogue of missions and quests, filled from the asset catalog.json when the database is
 * created.
 */
public class OFDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "catalog.db";
    private static final int DATABASE_VERSION = 1;

    private final Context context;
    private SQLiteDatabase db;

    public OFDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public void open() {
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE missions (_id INTEGER PRIMARY KEY, name TEXT, rules TEXT, accepted INTEGER DEFAULT 0)");
        // desc is an SQL keyword, hence the quotes.
        db.execSQL("CREATE TABLE quests (_id INTEGER PRIMARY KEY, name TEXT, \"desc\" TEXT, keyword TEXT)");
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("catalog.json"), "UTF-8");
            JsonObject catalog = new JsonParser().parse(reader).getAsJsonObject();
            reader.close();
            for (JsonElement e : catalog.getAsJsonArray("missions")) {
                JsonObject m = e.getAsJsonObject();
                db.execSQL("INSERT INTO missions (_id, name, rules) VALUES (?, ?, ?)", new Object[] {
                        m.get("id").getAsInt(), m.get("name").getAsString(), m.get("rules").getAsString() });
            }
            for (JsonElement e : catalog.getAsJsonArray("quests")) {
                JsonObject q = e.getAsJsonObject();
                db.execSQL("INSERT INTO quests VALUES (?, ?, ?, ?)", new Object[] {
                        q.get("id").getAsInt(), q.get("name").getAsString(),
                        q.get("description").getAsString(), q.get("keyword").getAsString() });
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Missions in the order of the given ids; unknown ids are skipped. It opens the database again
     * if it was closed, as for a reply that comes after its screen was left.
     */
    public ArrayList<Mission> getMissionWithIds(ArrayList<Integer> ids) {
        ArrayList<Mission> missions = new ArrayList<Mission>();
        for (Integer id : ids) {
            Cursor c = getReadableDatabase().query("missions", null, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
            if (c.moveToFirst()) {
                missions.add(Mission.createFromCursor(c));
            }
            c.close();
        }
        return missions;
    }

    /** Missions whose name contains text, ignoring case. */
    public ArrayList<Mission> searchMissions(String text) {
        Cursor c = db.query("missions", null, "name LIKE ?", new String[] { "%" + text + "%" }, null, null, "name");
        ArrayList<Mission> missions = new ArrayList<Mission>();
        while (c.moveToNext()) {
            missions.add(Mission.createFromCursor(c));
        }
        c.close();
        return missions;
    }

    /** Quests whose keyword or name contains text, ignoring case. */
    public ArrayList<Quest> searchQuests(String text) {
        String like = "%" + text + "%";
        Cursor c = db.query("quests", null, "keyword LIKE ? OR name LIKE ?", new String[] { like, like }, null, null, "name");
        ArrayList<Quest> quests = new ArrayList<Quest>();
        while (c.moveToNext()) {
            quests.add(Quest.createFromCursor(c));
        }
        c.close();
        return quests;
    }
}
