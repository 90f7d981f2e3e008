/*
 * Runs a live camera preview and turns a capture into an upright, size-limited bitmap for the next
 * step. The camera is opened in onResume and released in onPause, while the preview surface
 * arrives separately through the SurfaceHolder callbacks. startPreview runs once both the camera
 * and the holder exist, whichever of the two comes second. A capture disables the button until the
 * picture callback either hands the bitmap to the host CameraActivity and switches to the crop
 * fragment, or re-enables capture after a failed decode.
 */
package com.zalvivio.activities.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Live preview of the back or front camera with capture, flash and gallery buttons. A captured
 * photo goes to CameraActivity.tempBitmap and on to the crop fragment; a gallery pick comes back
 * to CameraActivity.onActivityResult (request 6556).
 */
public class OFCameraFragment extends SherlockFragment implements SurfaceHolder.Callback {

    /**
     * True when the front-facing camera is wanted; read from the arguments in onCreateView.
     */
    private boolean useFFC;
    private Camera camera;
    /**
     * Mounting angle in degrees of the chosen camera's sensor, used both to turn the preview and
     * to rotate captured photos.
     */
    private int orientation;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; onResume checks it before
     * starting the preview.
     */
    private SurfaceHolder surfaceHolder;
    private View captureButton;
    private CompoundButton flashButton;

    /**
     * The choice goes through the arguments bundle so that it survives when the system recreates
     * the fragment.
     */
    public static OFCameraFragment newInstance(boolean useFFC) {
        OFCameraFragment fragment = new OFCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("useFFC", useFFC);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        useFFC = getArguments().getBoolean("useFFC");
        // The crop fragment writes its JPEG into this folder.
        new File(CameraActivity.picture_uri.getPath()).getParentFile().mkdirs();

        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder().addCallback(this);

        captureButton = view.findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before takePicture so a second tap cannot start another capture while
                // one is running; it is re-enabled after a failed decode or in the next onResume.
                captureButton.setEnabled(false);
                camera.takePicture(null, null, pictureCallback);
            }
        });

        flashButton = (CompoundButton) view.findViewById(R.id.button_flash);
        flashButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFlash(isChecked);
            }
        });

        view.findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from the activity so the result keeps request code 6556.
                getActivity().startActivityForResult(pick, 6556);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no camera faces the wanted way, camera 0 is used with orientation 0.
        int cameraId = 0;
        orientation = 0;
        int facing = useFFC ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                orientation = info.orientation;
                break;
            }
        }
        // Worked rotation for the line below: a front sensor at 270 gives (360 - 270) % 360 = 90,
        // a back sensor at 90 stays 90, and for a front sensor at 0 the modulo gives 0 instead of
        // 360.
        camera = Camera.open(cameraId);
        // Portrait screen: the front camera's preview is mirrored, so it turns the other way.
        camera.setDisplayOrientation(useFFC ? (360 - orientation) % 360 : orientation);

        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // Flash is offered only when the host activity reports flash hardware and this camera
        // lists FLASH_MODE_ON; getSupportedFlashModes gives null when the camera has no flash
        // modes.
        boolean canFlash = ((CameraActivity) getActivity()).hasFlash && flashModes != null
                && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        flashButton.setVisibility(canFlash ? View.VISIBLE : View.GONE);
        if (canFlash) {
            // The camera is a new object after each resume, so the button's checked state has to
            // be applied to its parameters again.
            setFlash(flashButton.isChecked());
        }
        // Re-enabled here because a capture interrupted by a pause would leave the button
        // disabled.
        captureButton.setEnabled(true);
        // When the surface survived the pause, the preview starts now; otherwise surfaceCreated
        // starts it once the surface exists.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        // Released on every pause so that other apps can use the camera; null marks it as closed
        // for setFlash and the surface callbacks.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Does nothing while no camera is open; onResume applies the checked state later.
     */
    private void setFlash(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // If the surface cannot be attached, the message is shown and the preview stays
            // stopped.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later onResume does not start a preview on a destroyed surface.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Receives the JPEG bytes; the preview is stopped by the time it runs, which is why the
     * failure path starts it again.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            CameraActivity activity = (CameraActivity) getActivity();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray gives null for bytes it cannot decode.
            if (bitmap == null) {
                Toast.makeText(activity, "The photo could not be taken, please try again", Toast.LENGTH_LONG).show();
                captureButton.setEnabled(true);
                camera.startPreview();
                return;
            }
            // The sensor's JPEG is turned upright, then limited like a gallery photo.
            if (orientation != 0) {
                bitmap = OFHelper.rotateBitmap(bitmap, orientation);
            }
            // Resizing happens when either side is equal to or above the texture limit, and the
            // limit is passed as both the width and the height bound.
            if (bitmap.getWidth() >= CameraActivity.OPENGL_TEXTURE_MAX_SIZE || bitmap.getHeight() >= CameraActivity.OPENGL_TEXTURE_MAX_SIZE) {
                bitmap = OFHelper.limitBitmap(bitmap, CameraActivity.OPENGL_TEXTURE_MAX_SIZE, CameraActivity.OPENGL_TEXTURE_MAX_SIZE);
            }
            // The bitmap is handed over through a field of the host activity rather than through a
            // bundle.
            activity.tempBitmap = bitmap;
            activity.switchContent(new OFCameraCropFragment());
        }
    };
}
