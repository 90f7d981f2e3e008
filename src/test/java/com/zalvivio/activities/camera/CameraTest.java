/*
 * Drives CameraActivity through its steps (live camera, crop and upload) with shadow cameras,
 * checking the title, the buttons and the fragment tagged "TAG_FRAGMENT" at each step. Steps
 * advance by clicking the real buttons and then running the main looper before each check. Gallery
 * picks are faked by giving the shadow bitmap factory size hints for a content URI and returning
 * that URI as the picker's result.
 */
package com.zalvivio.activities.camera;

import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera under the default (LEGACY) graphics mode, where the camera shadow's empty JPEG decodes. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Gives a fresh backend and app state to each test, and waits for pending requests before the
     * server stops.
     */
    @Rule public final TestSupport backend = new TestSupport();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Each shadow camera gets a facing and a fixed orientation of 90 degrees before any
        // activity opens it.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static String title(CameraActivity c) {
        return c.titleText.getText().toString();
    }

    private static Object screen(CameraActivity c) {
        // The step screens replace one another under this tag, so the lookup returns the current
        // step.
        return c.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
    }

    @Test
    public void capturesWithEitherCameraCropsAndStepsBackWithTheTitles() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        BackendServer.User bob = backend.server.register("bob", "bob@example.com", "secret1");
        backend.server.postFeat(bob.id, 2, "wall", "http://127.0.0.1:1/a.jpg");

        // Main screen, Hot feed: the feat of the day's do-it opens the camera for its mission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feature is declared before the camera screen is built, so the flash button shows;
        // the other camera test leaves it out and expects the button hidden.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ListFragment hot = page(main, 1);
        TestSupport.waitFor(() -> hot.getView().findViewById(R.id.fotd_header_do_it).isShown());
        hot.getView().findViewById(R.id.fotd_header_do_it).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The intent MainActivity started for a result is reused, so the camera screen gets the
        // same extras.
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        assertEquals("YOU ARE ABOUT TO \nSTREET ART", title(c));
        assertEquals(View.VISIBLE, c.findViewById(R.id.button_flash).getVisibility());
        // Camera 0, the back-facing one, opens first; the switch button then opens camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        c.switchCameraButton.performClick();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        c.findViewById(R.id.button_capture).performClick();
        idle();
        assertTrue(screen(c) instanceof OFCameraCropFragment);
        assertEquals("Move and zoom to crop", title(c));
        // In the crop step, rotation replaces camera switching; the return to the camera step
        // shows the switch button again.
        assertEquals(View.VISIBLE, c.rotateCameraButton.getVisibility());
        assertEquals(View.GONE, c.switchCameraButton.getVisibility());

        c.findViewById(R.id.button_valid).performClick();
        idle();
        assertTrue(screen(c) instanceof OFCameraUploadFragment);
        assertEquals("Add a comment", title(c));

        // Back: upload -> crop (system back), crop -> camera (the bar's back button).
        c.onBackPressed();
        idle();
        assertTrue(screen(c) instanceof OFCameraCropFragment);
        assertEquals("Move and zoom to crop", title(c));
        // The custom action bar view has its own back button, which steps from crop to camera just
        // as system back stepped from upload to crop.
        c.getSupportActionBar().getCustomView().findViewById(R.id.back_button).performClick();
        idle();
        assertTrue(screen(c) instanceof OFCameraFragment);
        assertEquals("YOU ARE ABOUT TO \nSTREET ART", title(c));
        assertEquals(View.VISIBLE, c.switchCameraButton.getVisibility());
    }

    /** The camera for Sunrise, opened on a started app. */
    private static CameraActivity camera() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("mission", "{\"id\":1,\"name\":\"Sunrise\"}");
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /** The gallery button, then the picker's answer: a w x h picture. */
    private static Bitmap pick(CameraActivity c, int w, int h) {
        c.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        // The width goes into the URI, so each pick has its own URI and its own size hints.
        Uri uri = Uri.parse("content://media/external/images/media/" + w);
        // The shadow factory takes the picked image's size from these hints.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, w, h);
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return c.tempBitmap;
    }

    @Test
    public void galleryPhotosWithASideOf2048OrMoreAreLimitedAndTheCropRotatesThem() {
        CameraActivity c = camera();
        Bitmap big = pick(c, 4096, 1024);
        // 4096 x 1024 has a side of 2048 or more and comes back halved to 2048 x 512, keeping its
        // 4:1 shape.
        assertEquals(2048, big.getWidth());
        assertEquals(512, big.getHeight());
        c.rotateCameraButton.performClick();
        // The rotate button turns the crop image a quarter turn, so the shown drawable is 512 wide
        // and 2048 high.
        Drawable shown = ((ImageView) c.findViewById(R.id.camera_preview)).getDrawable();
        assertEquals(512, shown.getIntrinsicWidth());
        assertEquals(2048, shown.getIntrinsicHeight());

        // Back returns from crop to the camera step, so the gallery button can be used again.
        c.onBackPressed();
        idle();
        Bitmap small = pick(c, 2047, 1500);
        // 2047 x 1500 has both sides under 2048, so it keeps its size.
        assertEquals(2047, small.getWidth());
        assertEquals(1500, small.getHeight());
    }

    @Test
    public void aRefusedUploadKeepsTheUploadScreen() {
        TestSupport.signIn(backend.server.register("bob", "bob@example.com", "secret1"));
        CameraActivity c = camera();
        c.findViewById(R.id.button_capture).performClick();
        idle();
        c.findViewById(R.id.button_valid).performClick();
        idle();
        backend.server.reset(); // the backend no longer knows the signed-in user

        // With the user gone from the backend, the send request is refused and the activity
        // reports it with a toast.
        c.findViewById(R.id.send_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The photo could not be sent, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(c) instanceof OFCameraUploadFragment);
        // The send button is enabled again and the activity stays open, so the user can retry.
        assertTrue(c.findViewById(R.id.send_button).isEnabled());
        assertFalse(c.isFinishing());
    }
}
