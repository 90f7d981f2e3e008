/*
 * Hosts the photo flow in one container: the camera view, then cropping, then upload. The mission
 * arrives as JSON in the intent and supplies the title. The custom action bar carries back,
 * switch-camera and rotate buttons, and switchContent and backPressed update these buttons and the
 * title from the fragment type or the back-stack depth. A picture picked from the gallery (request
 * 6556) is loaded into tempBitmap, shrunk if it is too large, and opened in the crop fragment. The
 * crop fragment reads tempBitmap and writes its result to the shared picture_uri file.
 */
package com.zalvivio.activities.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvivio.R;
import com.zalvivio.activities.OFGenericActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Mission;
import com.zalvivio.utils.OFSpannableString;

import java.io.File;

public class CameraActivity extends OFGenericActivity {

    /**
     * MainActivity.onActivityResult matches this code and switches to logged-in mode.
     */
    public static final int LOGGED_FROM_CAMERA = 45423;
    /**
     * Side length, in pixels, of the square image the crop fragment saves.
     */
    public static final int IMAGE_SIZE_PIXEL = 616;
    /**
     * A gallery bitmap with either side of 2048 or more is passed through limitBitmap with this
     * bound before cropping.
     */
    public static final int OPENGL_TEXTURE_MAX_SIZE = 2048;
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    private View customActionBarView;
    protected enum FragmentType {
        TYPE_HOST,
        TYPE_CROPPING,
        TYPE_UPLOAD
    }

    public boolean useFFC;
    public boolean hasFlash;
    public boolean hasFFC = false;

    /**
     * Static, so the crop fragment writes its JPEG to this same file without being passed it.
     */
    public static final Uri picture_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Zalvivio/tmp.jpeg"));
    public Uri picture_uri_from_gallery;

    public ImageButton switchCameraButton;
    public ImageButton rotateCameraButton;
    public RelativeLayout backgroundBlack;
    private ImageButton back_button;
    public ProgressBar progressBar;

    public Mission mission;

    /**
     * Hand-off to OFCameraCropFragment, which reads this field in its onCreate.
     */
    public Bitmap tempBitmap;
    public Animation backgroundAnim;
    public TextView titleText;

    /**
     * When true, every transition, including those requested by OFCustomActivity in onCreate and
     * onPause, is replaced with no animation.
     */
    public boolean noAnimation = false;
    @Override
    public void overridePendingTransition (int enterAnim, int exitAnim) {
        if(noAnimation) {
            super.overridePendingTransition(0, 0);
        } else {
            super.overridePendingTransition(enterAnim,exitAnim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing extra, and setTitle handles that by leaving the title
        // unchanged.
        mission = new Gson().fromJson(getIntent().getStringExtra("mission"), Mission.class);
        setContentView(R.layout.camera_activity);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_camera, null);
        titleText = (TextView)customActionBarView.findViewById(R.id.title_text);
        titleText.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        back_button = (ImageButton)customActionBarView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed(false);
            }
        });
        switchCameraButton = (ImageButton)customActionBarView.findViewById(R.id.switch_camera_button);
        // The switch button is shown only on devices with more than one camera. hasFFC then guards
        // every later visibility change to that button.
        if (Camera.getNumberOfCameras() > 1) {
            hasFFC = true;
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the camera choice and swaps in a new camera fragment. Camera fragments
                    // are never put on the back stack, so switching adds no back entries.
                    useFFC = !useFFC;
                    switchContent(OFCameraFragment.newInstance(useFFC));
                }
            });
        }

        rotateCameraButton = (ImageButton)customActionBarView.findViewById(R.id.rotate_camera_button);

        getSupportActionBar().setCustomView(customActionBarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle();
        backgroundBlack = (RelativeLayout)customActionBarView.findViewById(R.id.background_black);

        backgroundAnim = AnimationUtils.loadAnimation(this, R.anim.camera_background);
    }

    public void setTitle(){
        if(mission != null && mission.name.length() > 0) {
            // Names of 20 characters or more are cut to 20 characters and followed by "...". For
            // example, a 25-character name shows its first 20 characters plus "...".
            int truncateMaxLength = Math.min(mission.name.length(), 20);
            OFSpannableString title = new OFSpannableString();
            title.addString("YOU ARE ABOUT TO \n", new RelativeSizeSpan(0.6f));
            title.addString(mission.name.toUpperCase().substring(0, truncateMaxLength), new StyleSpan(Typeface.BOLD));
            if(truncateMaxLength >= 20) {
                title.addString("...", new StyleSpan(Typeface.BOLD));
            }
            titleText.setText(title.text);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first camera fragment is added only after onCreate has built the action bar views
        // that updateFragment uses.
        switchContent(OFCameraFragment.newInstance(useFFC));
    }

    public void switchContent(android.support.v4.app.Fragment fragment) {
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.camera_activity_layout, fragment , TAG_FRAGMENT);
        // The camera fragment is the base and is not on the back stack, while crop and upload are.
        // So a depth of 1 means crop is showing and a depth of 2 means upload is showing, and
        // backPressed relies on these counts.
        if (!(fragment instanceof OFCameraFragment)) {
            ft.addToBackStack(null);
        }
        if (fragment != null && fragment instanceof OFCameraCropFragment) {
            updateFragment(FragmentType.TYPE_CROPPING);
        } else if (fragment != null && fragment instanceof OFCameraUploadFragment) {
            updateFragment(FragmentType.TYPE_UPLOAD);
        }
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data); 

        // The result from the gallery picker. Any other code, or a cancelled pick, is ignored
        // here.
        if (requestCode == 6556 && resultCode == RESULT_OK) {

            picture_uri_from_gallery = data.getData();

            try {
                tempBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picture_uri_from_gallery);
                // For example, a 3000×2000 photo triggers the limit, while a 2000×1500 one is used
                // as it is.
                if(tempBitmap.getHeight() >= OPENGL_TEXTURE_MAX_SIZE || tempBitmap.getWidth() >= OPENGL_TEXTURE_MAX_SIZE) {
                    tempBitmap = OFHelper.limitBitmap(tempBitmap, OPENGL_TEXTURE_MAX_SIZE, OPENGL_TEXTURE_MAX_SIZE);
                }
                // Reached only when the picture loaded; otherwise the camera stays shown.
                switchContent(new OFCameraCropFragment());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFragment(FragmentType type) {
        if (type == FragmentType.TYPE_CROPPING) {
            if (hasFFC) {
                switchCameraButton.setVisibility(View.GONE);
            }
            rotateCameraButton.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.hint_crop));
        } else if (type == FragmentType.TYPE_HOST) {
            if (hasFFC) {
                switchCameraButton.setVisibility(View.VISIBLE);
            }
            rotateCameraButton.setVisibility(View.GONE);
            setTitle();
        } else if (type == FragmentType.TYPE_UPLOAD) {
            // The changes are posted to the UI thread rather than applied directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(getResources().getString(R.string.hint_add_a_comment));
                    if (hasFFC) {
                        switchCameraButton.setVisibility(View.GONE);
                    }
                    rotateCameraButton.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        backPressed(true);
        super.onBackPressed();
    }
    /**
     * popBackStack is asynchronous, and a native back pops only after this method returns, so the
     * counts read here are from before the pop. A depth of 1 means leaving crop for the camera
     * view, and a depth of 2 means leaving upload for crop.
     */
    public void backPressed(boolean nativeBack){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if(!nativeBack) {
                this.getSupportFragmentManager().popBackStack();
            }
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                updateFragment(FragmentType.TYPE_HOST);
            } else if (this.getSupportFragmentManager().getBackStackEntryCount() == 2) {
                updateFragment(FragmentType.TYPE_CROPPING);
            }
        } else {
            // An empty back stack means the camera view is showing, so back ends the activity.
            this.finish();
        }
    }

}
