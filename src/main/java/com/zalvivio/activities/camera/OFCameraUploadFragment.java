/*
 * Sends the cropped JPEG in two requests and then leaves the camera flow. upload posts the file at
 * CameraActivity.picture_uri, the url in its reply feeds postFeat, and only a successful feat post
 * opens the congrats screen and finishes the camera activity with RESULT_OK. Every failure along
 * the chain goes through failed, which re-enables Send and hides the host's progress bar that
 * setSending showed.
 */
package com.zalvivio.activities.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.zalvivio.R;
import com.zalvivio.activities.congrats.CongratsActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Last camera step: the cropped photo with a comment and a Facebook-share switch. Send uploads
 * the JPEG, posts the feat for the mission, then opens the congrats screen and closes the camera.
 */
public class OFCameraUploadFragment extends SherlockFragment {

    private EditText commentText;
    private CompoundButton shareSwitch;
    private View sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_upload_fragment, container, false);
        ((ImageView) view.findViewById(R.id.feat_image_view)).setImageBitmap(BitmapFactory.decodeFile(CameraActivity.picture_uri.getPath()));
        commentText = (EditText) view.findViewById(R.id.camera_comment_edittext);
        commentText.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
        shareSwitch = (CompoundButton) view.findViewById(R.id.share_switch);
        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user this opens the login screen (see onActivityResult).
                if (OFHelper.helper().checkLogin(OFCameraUploadFragment.this)) {
                    // Runs at once when a user is already signed in; otherwise the login screen
                    // opens and onActivityResult picks the upload up.
                    upload();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the login screen that checkLogin opened: send once signed in.
        if (requestCode == 1 && OFHelper.helper().me != null) {
            // A null me means the login did not complete, so nothing is sent.
            upload();
        }
    }

    private void upload() {
        RequestParams params = new RequestParams();
        // A missing file fails here, before the progress bar is shown or Send is disabled.
        try {
            params.put("photo", new File(CameraActivity.picture_uri.getPath()), "image/jpeg");
        } catch (FileNotFoundException e) {
            failed();
            return;
        }
        // Send stays disabled from here until failed runs or the activity finishes, so one tap
        // posts only once.
        setSending(true);
        OFClient.post("/photos.json", params, new OFAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The reply has to be a JSON object with a string url; that address, not the local
                // file, is attached to the feat.
                String url = new JsonParser().parse(response).getAsJsonObject().get("url").getAsString();
                postFeat(Uri.parse(url));
            }

            @Override
            public void onFailure(Throwable e, String response) {
                failed();
            }
        });
    }

    private void postFeat(Uri photoUrl) {
        final CameraActivity activity = (CameraActivity) getActivity();
        // Trimmed, so a comment of only spaces is sent as an empty string.
        final String comment = commentText.getText().toString().trim();
        OFClient.postFeat(activity.mission.id, comment, shareSwitch.isChecked(), photoUrl, new OFAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The feat is passed on as JSON text, since an intent extra has to hold a plain
                // value.
                JsonObject feat = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("feat");
                User me = OFHelper.helper().me;
                // The gallery copy is decoded again from the JPEG file and stored with the mission
                // name as its title and the comment as its description.
                if (me.settings.save_pictures_to_gallery) {
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), BitmapFactory.decodeFile(CameraActivity.picture_uri.getPath()),
                            activity.mission.name, comment);
                }
                Intent congrats_intent = new Intent(activity, CongratsActivity.class);
                congrats_intent.putExtra("current_feat", feat.toString());
                activity.startActivity(congrats_intent);
                // RESULT_OK tells the screen that opened the camera that a feat was posted;
                // congrats is started before finish so it follows this screen.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                failed();
            }
        });
    }

    /**
     * Used by the file, upload and feat-post failures alike; it leaves the comment and switch as
     * they were so the user can tap Send again.
     */
    private void failed() {
        setSending(false);
        Toast.makeText(getActivity(), "The photo could not be sent, please try again", Toast.LENGTH_LONG).show();
    }

    private void setSending(boolean sending) {
        // Send and the host activity's progress bar always switch together, one off while the
        // other is on.
        sendButton.setEnabled(!sending);
        ((CameraActivity) getActivity()).progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
    }
}
