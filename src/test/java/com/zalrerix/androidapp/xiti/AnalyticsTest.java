/*
 * Robolectric tests run the Wall and horoscope screens, or call XitiTag directly, then read the
 * Xiti hits from the calls the Host rule's server recorded. Online hits are expected at
 * logi7.xiti.com. While the server is stopped, hits must be stored in XitiDatabase and later
 * resent to logc147.xiti.com marked offline. XitiTag keeps a static instance, so forgetXiti clears
 * it around every test.
 */
package com.zalrerix.androidapp.xiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.WallActivity;
import com.zalrerix.androidapp.horoscope.HoroscopeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Xiti analytics: page and action hits, and hits kept while Xiti is unreachable then resent offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();

    /** XitiTag keeps its instance (and an earlier test's context) in a static field; each test starts without one. */
    @Before
    @After
    public void forgetXiti() throws Exception {
        // Reflection reaches the private static field. terminate runs only when an instance
        // exists, and the field is nulled either way.
        Field instance = XitiTag.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            XitiTag.terminate();
        }
        instance.set(null, null);
    }

    private List<String> hits(String xitiHost) {
        // Keeps only /hit.xitif calls to the given host and returns their query strings in the
        // order the calls were recorded.
        return host.server.calls().stream()
                .filter(call -> call.host.equals(xitiHost) && call.path.equals("/hit.xitif"))
                .map(call -> call.query).collect(Collectors.toList());
    }

    /** The Wall (which starts Xiti) and its horoscope tile. */
    private ActivityController<HoroscopeActivity> openHoroscope() throws Exception {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(R.id.horoscope_view_pic).performClick();
        // The Wall's tile click only records the intent; building HoroscopeActivity from that
        // intent runs the screen as the tile would.
        return Robolectric.buildActivity(HoroscopeActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
    }

    @Test
    public void pageAndExitActionHitsReachXiti() throws Exception {
        // Opening and then closing the screen gives the page hit first, then the exit click
        // action.
        openHoroscope().pause().stop().destroy();

        host.until(() -> hits("logi7.xiti.com").size() == 2);
        List<String> hits = hits("logi7.xiti.com");
        // Each hit is also the assertion message, so a mismatch prints it. The page hit must end
        // with na digits and x1=1.
        assertTrue(hits.get(0), hits.get(0).matches("s=412345&p=Horoscope&.*&na=\\d+&x1=1"));
        assertTrue(hits.get(1), hits.get(1).startsWith("s=412345&p=Horoscope&clic=S&"));
    }

    @Test
    public void hitsMadeWhileXitiIsUnreachableAreResentOffline() throws Exception {
        host.server.stop();
        openHoroscope();
        // A stored row shows that the failed send was kept for later.
        host.until(() -> new XitiDatabase(context).getItems(0).hasNext());

        String hit = resentOffline();
        // olt must be exactly fourteen digits.
        assertTrue(hit, hit.matches("s=412345&p=Horoscope&.*cn=offline.*&olt=\\d{14}"));
        host.settle();
        assertEquals(1, hits("logc147.xiti.com").size());
        // Every resent hit goes to the offline host, and none reach the online one.
        assertTrue(hits("logi7.xiti.com").isEmpty());
    }

    @Test
    public void anAccentedPageNameIsEncodedAndResentOffline() throws Exception {
        host.server.stop();
        XitiTag.init(context, R.string.xiti_subdomain, R.string.xiti_site_id);
        // XitiTag is used here without the Wall, so init must come before tagPage.
        XitiTag.tagPage("Économie");
        host.until(() -> new XitiDatabase(context).getItems(0).hasNext());

        String hit = resentOffline();
        // É must go out as its UTF-8 bytes, percent-encoded.
        assertTrue(hit, hit.startsWith("s=412345&p=%C3%89conomie&"));
    }

    /** Starts the server again, lets the sender's 15 s wait after a failure pass, and returns the first offline hit. */
    private String resentOffline() throws Exception {
        host.server.start();
        // The interrupt cuts the sender's wait short. The match uses the exact class name, so code
        // running in nested or anonymous classes of RequestSender is not matched.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(RequestSender.class.getName()))) {
                thread.interrupt();
            }
        });
        host.until(() -> !hits("logc147.xiti.com").isEmpty());
        return hits("logc147.xiti.com").get(0);
    }
}
