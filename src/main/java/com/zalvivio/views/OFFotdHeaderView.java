/*
 * Shows a header that can be closed, built from an Event whose mission has up to three feat
 * photos, plus a mission button, an optional description and a button that opens the camera. The
 * constructor inflates fotd_header into this view and wires the close, mission and do-it buttons
 * once. setEvent fills the views and stores the event in currentEvent, which those listeners read
 * only when tapped, so setEvent has to run before the mission or do-it buttons are used. Photo
 * slots come from ViewStubs that are inflated the first time a feat needs them and reused on later
 * calls. Tapping a photo goes through loadPhoto to the comments screen for that feat.
 */
package com.zalvivio.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.activities.missions.MissionActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Event;
import com.zalvivio.models.Feat;
import com.zalvivio.models.Mission;

public class OFFotdHeaderView extends RelativeLayout {
    /**
     * The list that holds this view as a header; it is kept so the close button can remove this
     * view from it.
     */
    private final ListView listView;
    /**
     * With attachToRoot true, inflate returns the root it attached to, so this refers to this view
     * itself.
     */
    private View view;
    private ImageLoader imageLoader;

    //views
    private LinearLayout fotdHeaderImages;
    /**
     * Each photo slot stays null until setEvent first inflates its ViewStub; later calls reuse it
     * and change only its visibility, listener and image.
     */
    private OFSquareImageView imageButton1;
    private OFSquareImageView imageButton2;
    private OFSquareImageView imageButton3;
    private ImageButton closeButton;
    private Button missionButton;
    private TextView descriptionView;
    private Button doItButton;

    /**
     * Set by setEvent and read at tap time by the mission and do-it listeners, which both need it
     * to hold an event with a mission.
     */
    public Event currentEvent;

    public OFFotdHeaderView(Context context, AttributeSet attrs, ListView listview) {
        super(context, attrs);
        this.listView = listview;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.fotd_header, this, true);
        }
        imageLoader = ImageLoader.getInstance();

        fotdHeaderImages = (LinearLayout)view.findViewById(R.id.fotd_header_images);

        TextView titleView = (TextView)view.findViewById(R.id.fotd_header_title);
        titleView.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

        closeButton = (ImageButton)view.findViewById(R.id.fotd_close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing removes this view from the list's headers; nothing here adds it back.
                listView.removeHeaderView(OFFotdHeaderView.this);
            }
        });

        missionButton = (Button)view.findViewById(R.id.fotd_header_mission);
        missionButton.setTypeface(OFHelper.ROBOTO_BOLD_FONT);
        missionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Mission m = currentEvent.mission;
                Intent mission_intent = new Intent(getContext(), MissionActivity.class);
                // Only the mission id is passed; MissionActivity is started from this view's
                // context.
                mission_intent.putExtra("current_mission_id", m.id);
                getContext().startActivity(mission_intent);
            }
        });

        descriptionView = (TextView)view.findViewById(R.id.fotd_header_desc);
        descriptionView.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

        doItButton = (Button)view.findViewById(R.id.fotd_header_do_it);
        doItButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        doItButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is started for a result through MainActivity, so this view's context
                // must be a MainActivity; the result comes back under
                // CameraActivity.LOGGED_FROM_CAMERA.
                Intent camera_intent = new Intent(getContext(), CameraActivity.class);
                // This Gson writes only fields marked @Expose, so the camera receives just those
                // mission fields as a JSON string.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                camera_intent.putExtra("mission", gson.toJson(currentEvent.mission));
                ((MainActivity)getContext()).startActivityForResult(camera_intent, CameraActivity.LOGGED_FROM_CAMERA);
            }
        });
    }

    /**
     * If the event, its mission or the feats list is null, the event is stored but every view
     * keeps what it showed before. Indexes 0, 1 and 2 each fill one slot; the loop has no branch
     * for a fourth or later feat, so those are skipped.
     */
    public void setEvent(Event event) {
        currentEvent = event;

        Mission m = currentEvent != null ? currentEvent.mission : null;

        if (currentEvent != null && m != null && m.feats != null) {
            for (int i = 0; i < m.feats.size(); i++) {
                if (i == 0) {
                    final Feat f = currentEvent.mission.feats.get(0);

                    // The image row is made visible once a first feat exists; this method never
                    // hides it again.
                    fotdHeaderImages.setVisibility(View.VISIBLE);

                    if(imageButton1 == null) {
                        ViewStub stub = (ViewStub)view.findViewById(R.id.fotd_header_image1_viewstub);
                        // ViewStub.inflate swaps the stub for its layout and can run only once,
                        // which is why the inflated view is kept and the null check guards this
                        // call.
                        imageButton1 = (OFSquareImageView) stub.inflate();
                    }
                    // f is final for this pass, so the listener opens the feat bound here; the
                    // next setEvent call replaces the listener.
                    imageButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadPhoto(f);
                        }
                    });

                    // Slot 1 gets the normal size only when it is the sole feat: with 1 feat it
                    // loads f.sizes.normal, with 2 or 3 it loads f.sizes.bigthumb.
                    imageLoader.displayImage(m.feats.size() == 1 ? f.sizes.normal : f.sizes.bigthumb, imageButton1);
                } else if(i == 1) {
                    final Feat f = currentEvent.mission.feats.get(1);

                    if(imageButton2 == null) {
                        ViewStub stub = (ViewStub)view.findViewById(R.id.fotd_header_image2_viewstub);
                        imageButton2 = (OFSquareImageView) stub.inflate();
                    }
                    // Made visible again because an earlier event with fewer feats may have hidden
                    // this slot at the end of a previous call.
                    imageButton2.setVisibility(View.VISIBLE);
                    imageButton2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadPhoto(f);
                        }
                    });

                    // Slot 2 gets the normal size only when the mission has exactly two feats;
                    // with three it gets bigthumb.
                    imageLoader.displayImage(m.feats.size() == 2 ? f.sizes.normal : f.sizes.bigthumb, imageButton2);

                } else if(i == 2) {
                    final Feat f = currentEvent.mission.feats.get(2);

                    if(imageButton3 == null) {
                        ViewStub stub = (ViewStub)view.findViewById(R.id.fotd_header_image3_viewstub);
                        imageButton3 = (OFSquareImageView) stub.inflate();
                    }
                    imageButton3.setVisibility(View.VISIBLE);
                    imageButton3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadPhoto(f);
                        }
                    });

                    // The third slot always loads the bigthumb size.
                    imageLoader.displayImage(f.sizes.bigthumb, imageButton3);

                }
            }
            // An event with fewer feats than the one before hides the photos it no longer has.
            if (imageButton2 != null && m.feats.size() < 2) imageButton2.setVisibility(View.GONE);
            if (imageButton3 != null && m.feats.size() < 3) imageButton3.setVisibility(View.GONE);

            missionButton.setText(m.name);

            if(currentEvent.desc != null) {
                // The description is wrapped in parentheses, so "abc" shows as "(abc)"; a null
                // desc hides the view.
                descriptionView.setText("(" + currentEvent.desc + ")");
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens CommentActivity with the feat's id. Each photo listener calls it with the feat it was
     * bound to.
     */
    public void loadPhoto(Feat f) {
        Intent comment_intent = new Intent(getContext(), CommentActivity.class);
        comment_intent.putExtra("current_feat_id", f.id);
        getContext().startActivity(comment_intent);
    }
}
