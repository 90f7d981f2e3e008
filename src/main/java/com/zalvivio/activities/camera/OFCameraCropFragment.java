/*
 * Handles the crop step. It takes the activity's tempBitmap, shows it in a zoomable view, and
 * binds the activity's rotate button to turn it by 90 degrees. On confirm it captures the view as
 * drawn, cuts a square from the top-left, and limits it to 616 pixels. It writes that square as a
 * JPEG to CameraActivity's shared picture file and then moves the activity to the upload fragment.
 */
package com.zalvivio.activities.camera;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OFCameraCropFragment extends SherlockFragment {

    private ImageViewTouch cameraPreview;
    private ImageButton buttonValid;

    private Uri picture_uri;
    private Bitmap tempBitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        picture_uri = CameraActivity.picture_uri;
        // Assumes the host is CameraActivity. The bitmap is copied to this field in onCreate, so a
        // later change to the activity's field is not seen here.
        tempBitmap = ((CameraActivity)getActivity()).tempBitmap;
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_crop_fragment, null);
        
        buttonValid = (ImageButton)view.findViewById(R.id.button_valid);
        buttonValid.setOnClickListener(buttonValidListener);
        cameraPreview = (ImageViewTouch)view.findViewById(R.id.camera_preview);

        ((CameraActivity)getActivity()).rotateCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempBitmap = OFHelper.rotateBitmap(tempBitmap, 90);
                cameraPreview.setImageBitmap(tempBitmap);
            }
        });

        // With no bitmap the preview stays empty, and cropping then captures the empty view.
        if (tempBitmap != null) {
            cameraPreview.setImageBitmap(tempBitmap);
        }
        
        return view;
    }

    private View.OnClickListener buttonValidListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cropPicture();
        }
    };
    
    private void cropPicture() {

        // Enables the drawing cache to capture what is on screen. It is disabled again at the end
        // of the method, so the next capture is rebuilt from the current view.
        cameraPreview.setDrawingCacheEnabled(true);
        Bitmap bitmap = cameraPreview.getDrawingCache();
        // The square side is the shorter view side. For example, a 720×960 view gives a 720×720
        // region starting at the top-left. The cache already shows the zoom and pan, so no matrix
        // is applied again.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size);
        // Bounds the square to 616×616 through limitBitmap. For example, a 720×720 crop is reduced
        // to fit within 616.
        Bitmap squareBitmap = OFHelper.limitBitmap(croppedBitmap, CameraActivity.IMAGE_SIZE_PIXEL, CameraActivity.IMAGE_SIZE_PIXEL);

        // If limitBitmap returns null, nothing is written and the fragment stays on the crop step.
        if (squareBitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(picture_uri.getPath());
                // Quality 100 keeps JPEG loss as low as the encoder allows for the uploaded file.
                squareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Reached only when the file was written; an error shows a toast and stays here.
                FlurryAgent.logEvent("CAMERA_CROP");
                ((CameraActivity)getActivity()).switchContent(new OFCameraUploadFragment());    
            } catch (FileNotFoundException e) {
                handleException(e);
            } catch (IOException e) {
                handleException(e);
            }
        }
        cameraPreview.setDrawingCacheEnabled(false);
    }

    /**
     * Shows the exception's message to the user as a long toast.
     */
    public void handleException(Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
