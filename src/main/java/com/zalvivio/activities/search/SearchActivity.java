/*
 * Runs a local search on every edit of the search box and shows the matching quests followed by
 * the matching missions in one list. The database is opened in onCreate and closed in onDestroy,
 * so every search in between uses the same connection. A row tap starts the mission or quest
 * screen with the row's id, and a result from the camera flow tells the main screen that the user
 * is now logged in.
 */
package com.zalvivio.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvivio.R;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.missions.MissionActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.adapters.SearchAdapter;
import com.zalvivio.helpers.OFDatabase;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;
import com.zalvivio.models.Quest;

import java.util.ArrayList;

/**
 * Searches the local catalogue as the user types: quests by keyword or name, then missions by
 * name. A row opens its mission or quest; a mission row's do-it button opens the camera.
 */
public class SearchActivity extends OFCustomActivity {

    private OFDatabase database;
    private SearchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        database = new OFDatabase(this);
        database.open();

        // Starts empty; each search hands it a new mixed list of Quest and Mission objects through
        // updateResults.
        adapter = new SearchAdapter(this, new ArrayList<Object>());
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Any row that is not a Mission is cast to Quest, as search only ever adds these
                // two kinds.
                if (item instanceof Mission) {
                    Intent mission_intent = new Intent(SearchActivity.this, MissionActivity.class);
                    mission_intent.putExtra("current_mission_id", ((Mission) item).id);
                    startActivity(mission_intent);
                } else {
                    Intent quest_intent = new Intent(SearchActivity.this, QuestActivity.class);
                    quest_intent.putExtra("current_quest_id", ((Quest) item).id);
                    startActivity(quest_intent);
                }
            }
        });

        EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that spaces alone count as empty; the search runs on the UI thread
                // for each change of the text.
                search(s.toString().trim());
            }
        });
    }

    private void search(String text) {
        ArrayList<Object> results = new ArrayList<Object>();
        // Empty text gives an empty list, which clears the results instead of listing everything.
        if (text.length() > 0) {
            // Quests are added first, so they always appear above missions.
            results.addAll(database.searchQuests(text));
            results.addAll(database.searchMissions(text));
        }
        adapter.updateResults(results);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the open in onCreate; no search can run after this point because the activity
        // is going away.
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo posted from a row's do-it button: the main screen switches to signed in.
        if (requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
            OFHelper.helper().getMainActivity().logged();
        }
    }
}
