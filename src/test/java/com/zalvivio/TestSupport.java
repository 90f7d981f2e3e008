package com.zalvivio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.facebook.Session;
import com.loopj.android.http.AsyncHttpClient;
import com.zalvivio.helpers.OFDiskCache;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Setting;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.server.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the tests: fresh app state, a signed-in user, waiting for replies. As a rule it
 * holds the backend of each test.
 */
public final class TestSupport extends ExternalResource {

    public BackendServer server;

    /**
     * Forgets the process-wide state a previous test left (singletons, the client's API key, the
     * Facebook stand-in's session and its listeners).
     */
    public static void resetApp() {
        setStatic(OFHelper.class, "_instance", null);
        setStatic(OFHelper.class, "mainActivity", null);
        setStatic(OFDiskCache.class, "sCache", null);
        setStatic(Session.class, "activeSession", null);
        ((List<?>) field(null, Session.class, "callbacks")).clear();
        OFClient.clearCookies();
    }

    /** A fresh app state and an empty backend for the next test. */
    @Override
    protected void before() {
        resetApp();
        server = BackendServer.start();
        server.reset();
    }

    /** Saves a backend user as the app's signed-in user, as a successful sign-in does. */
    public static User signIn(BackendServer.User u) {
        Context c = RuntimeEnvironment.getApplication();
        User me = new User();
        me.id = u.id;
        me.username = u.username;
        me.email = u.email;
        me.authentication_token = u.token;
        me.settings = new Setting();
        OFHelper.helper(c).saveUserToSettings(me);
        return me;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Lets the requests the app has under way finish and reach their screens. */
    public static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field(field(null, OFClient.class, "client"), AsyncHttpClient.class, "threadPool");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quietRounds = {0};
        waitFor(() -> {
            boolean quiet = requests.getActiveCount() == 0 && tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds[0] = quiet ? quietRounds[0] + 1 : 0;
            return quietRounds[0] >= 5;
        });
    }

    /** Stops the server once no late reply of this test can land in the next one. */
    @Override
    protected void after() {
        settle();
        server.stop();
    }

    /** The fragment of a page of the activity's pager, by the tag FragmentPagerAdapter gives it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity a, int position) {
        return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The list row at that position, laid out at once (without running the queued replies). */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Object field(Object owner, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
