/*
 * Shows a tile for a quest's medal: the quest name and a small unlocked-medal image, with a
 * progress bar while the image loads. Tapping it opens QuestActivity. The constructor inflates
 * medal_quest_thumb_holder and attaches onClickListener to the inflated root. setQuest stores the
 * quest, and the listener later serializes that whole quest into the intent.
 */
package com.zalvivio.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalvivio.R;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Quest;

    public class OFMedalQuestThumbView extends RelativeLayout {

        private View view;
        private final Context context;
        private TextView quest_title;
        private ImageView image_view;
        private ProgressBar progressBar;
        private ImageLoader imageLoader;
        private Quest currentQuest;

        public OFMedalQuestThumbView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.medal_quest_thumb_holder, this, true);
                // onClickListener is a field initializer, and Java runs those right after super()
                // and before the rest of the constructor, so it is already set here.
                view.setOnClickListener(onClickListener);
            }

            quest_title = (TextView)view.findViewById(R.id.medal_quest_thumb_title);
            quest_title.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
            image_view = (ImageView)view.findViewById(R.id.medal_quest_thumb_image_view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            imageLoader = ImageLoader.getInstance();
        }

        /**
         * quest must be non-null: it is stored for the click listener, and its medal URL and name
         * are read right away.
         */
        public void setQuest(Quest quest) {
            currentQuest = quest;

            display(quest.medal_unlocked_url_small(1), image_view, progressBar);
            quest_title.setText(quest.name);
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quest_intent = new Intent(context, QuestActivity.class);
                // Default Gson writes every field, not only @Expose ones, so QuestActivity
                // receives the whole quest as JSON under "current_quest" rather than just an id.
                quest_intent.putExtra("current_quest", new Gson().toJson(currentQuest));
                context.startActivity(quest_intent);
            }
        };

        /**
         * The progress bar shows when loading starts and hides when loading completes or fails; a
         * cancelled load leaves the bar as it was.
         */
        private void display(String url, final ImageView img, final ProgressBar progressBar) {
            imageLoader.displayImage(url, img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

            });
        }
    }
