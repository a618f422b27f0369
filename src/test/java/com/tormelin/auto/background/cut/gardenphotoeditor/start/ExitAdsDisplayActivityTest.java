/*
 * Robolectric tests for the exit screen. Each test serves an apps.json and a logo from a temporary
 * folder through AppsServer and points Utils.appsServerUrl at that server. The test then polls
 * until the list loads, and checks the names, the logo, opening a link, and the two exit buttons.
 * The swapped static fields are restored after each test.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.host.AppsServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitAdsDisplayActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The originals are captured when the test instance is created, before open replaces them, so
     * stop can restore them.
     */
    String url = Utils.appsServerUrl;
    File dir = AppsServer.dir;

    /**
     * Records whether finishAffinity was called, which tells the two exit buttons apart. It is
     * static so Robolectric can build it without an outer instance.
     */
    public static class Exit extends ExitAdsDisplayActivity {
        boolean affinity;
        @Override public void finishAffinity() { affinity = true; super.finishAffinity(); }
    }

    /**
     * One app entry. The logo URL keeps the ${server} token as it stands.
     */
    static String app(String n) {
        return "{\"app_name\":\"" + n + "\",\"app_logo\":\"${server}/logo1.png\",\"app_link\":\"https://example.com/" + n + "\"}";
    }

    Exit open(String apps) throws Exception {
        File d = tmp.getRoot();
        // The path is relative to the working directory of the test run.
        Files.copy(new File("stubs/server/logo1.png").toPath(), new File(d, "logo1.png").toPath());
        Files.write(new File(d, "apps.json").toPath(), ("{\"Apps\":[" + apps + "]}").getBytes());
        AppsServer.dir = d;
        // The value start returns is used as the port of the list URL.
        Utils.appsServerUrl = "http://127.0.0.1:" + AppsServer.start(0) + "/apps.json";
        return Robolectric.buildActivity(Exit.class).setup().get();
    }

    /**
     * The list loads over the network off the main thread, so this polls up to 150 times at 20 ms,
     * about 3 s, until the item count equals want. It then lays the list out. If the count never
     * comes, it goes on anyway and the assertions decide.
     */
    RecyclerView grid(Exit a, int want) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rvMoreApp);
        for (int i = 0; i < 150 && rv.getAdapter().getItemCount() != want; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        rv.measure(480, 1600);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    static String name(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Clicks child i of the third child of the screen's root layout. Index 1 finishes the screen
     * and index 0 calls finishAffinity.
     */
    void click(Exit a, int i) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(2)).getChildAt(i).performClick();
    }

    @After
    public void stop() {
        AppsServer.stop();
        AppsServer.dir = dir;
        Utils.appsServerUrl = url;
    }

    @Test
    public void showsAppsOpensLinkAndExits() throws Exception {
        Exit a = open(app("Frames") + "," + app("Collage"));
        RecyclerView rv = grid(a, 2);
        assertEquals(2, rv.getChildCount());
        assertEquals("Frames", name(rv, 0));
        assertEquals("Collage", name(rv, 1));
        ImageView logo = rv.getChildAt(0).findViewById(R.id.imgLogo);
        // The logo arrives later than the names, so this polls again for up to 2 s.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(logo.getDrawable());
        rv.getChildAt(1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/Collage", view.getDataString());
        // From here on, startActivity fails for intents that no activity can handle, so the next
        // click shows a toast and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the link
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        // Back on this screen does not finish it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        click(a, 1);
        assertTrue(a.isFinishing() && !a.affinity);
        click(a, 0);
        assertTrue(a.affinity);
    }

    @Test
    public void listMissingAKeyLeavesGridEmpty() throws Exception {
        // The second entry has no app_link, and then no app is shown at all. Waiting for a count
        // of 1 that never comes runs the full poll, which gives the load time to finish before the
        // empty grid is checked.
        Exit a = open(app("Frames") + ",{\"app_name\":\"Collage\",\"app_logo\":\"x\"}");
        assertEquals(0, grid(a, 1).getChildCount());
    }
}
