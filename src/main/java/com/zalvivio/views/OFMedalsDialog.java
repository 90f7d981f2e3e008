/*
 * Shows a dialog listing a feat's medals, and decides what a tapped medal opens by who owns the
 * feat. When the signed-in user from OFHelper.helper().me owns the feat, the medal opens in
 * MedalActivity and this dialog stays open. Otherwise a quest medal opens its quest, any other
 * medal opens a single-medal OFMedalDialog, and this dialog then dismisses itself. The list is
 * built in onCreate from currentFeat.medals, so the feat passed to the constructor must be
 * non-null.
 */
package com.zalvivio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalvivio.R;
import com.zalvivio.activities.medals.MedalActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.adapters.MedalAdapter;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Feat;
import com.zalvivio.models.Medal;

public class OFMedalsDialog extends Dialog implements android.view.View.OnClickListener {
    private final Context context;
    private ListView listview;
    private MedalAdapter adapter;
    private Feat currentFeat;

    public OFMedalsDialog(Context context, Feat feat) {
        super(context, R.style.Zalvivio_Dialog);
        this.context = context;
        this.currentFeat = feat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_medals);

        listview = (ListView)findViewById(R.id.medals_listview);
        adapter = new MedalAdapter(getContext(), currentFeat.medals);
        listview.setAdapter(adapter);
        // Dividers are drawn with the ARGB colour 0xFFDBDBDB and are 1 pixel high.
        listview.setDivider(new ColorDrawable(0xFFDBDBDB));
        listview.setDividerHeight(1);
        adapter.notifyDataSetChanged();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Medal m = adapter.getItem(i);

                // me is checked for null first, so with no signed-in user the tap always takes the
                // non-owner branch; ownership compares the feat's user_id and me.id with ==.
                if(OFHelper.helper().me != null && currentFeat.user_id == OFHelper.helper().me.id) {
                    Intent medal_intent = new Intent(context, MedalActivity.class);
                    // The owner branch sends the whole medal as JSON with default Gson and does
                    // not dismiss this dialog.
                    medal_intent.putExtra("current_medal", new Gson().toJson(m));
                    context.startActivity(medal_intent);
                } else {
                    if(m.isMedalQuest()) {
                        Intent quest_intent = new Intent(context, QuestActivity.class);
                        // For a quest medal, parent_id is what is passed as the quest id.
                        quest_intent.putExtra("current_quest_id", m.parent_id);
                        context.startActivity(quest_intent);
                    } else {
                        OFMedalDialog d = new OFMedalDialog(context,m);
                        d.show();
                    }

                    // Only reached in the non-owner branch, after the quest screen or medal dialog
                    // has been opened.
                    OFMedalsDialog.this.dismiss();
                }
            }
        });

        Button ok = (Button)findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_ok :
                dismiss();
        }
    }
}
