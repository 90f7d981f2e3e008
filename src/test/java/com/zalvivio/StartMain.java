package com.zalvivio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.activities.MainActivity;
import com.zalvivio.server.BackendServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start example (README): Robolectric plays the host. It starts the backend replacement with
 * its seed data, launches MainActivity, opens the Hot feed once it has loaded, prints the texts
 * the screen shows and, in the NATIVE graphics mode, saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StartMain {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        server.loadSeed();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = main.getWindow().getDecorView();
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            TestSupport.waitFor(() -> pager.getChildCount() > 1 && !((ListView) pager.getChildAt(1).findViewById(android.R.id.list)).getAdapter().isEmpty());
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            printTexts(root);
            // The legacy graphics mode draws no real pixels: a picture needs NATIVE (README).
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                return;
            }
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/main-screen.png");
        } finally {
            TestSupport.settle();
            server.stop();
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
