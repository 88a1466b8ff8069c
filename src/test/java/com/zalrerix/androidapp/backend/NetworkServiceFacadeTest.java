/*
 * Drives the download pipeline end to end under Robolectric. Each test registers a response body
 * with the Host rule, asks NetworkServiceFacade for sections or a picture, and then passes
 * host.until the condition that the callback has stored something. The Recorder callback keeps the
 * parsed list, the exception or a marker string in one field, so a single check tells success,
 * failure and no network apart. Between them the tests cover parsing, a destroyed service, PNG
 * decoding, the file cache with IGNORE_CACHE and offline use, a missing path, and offline with
 * nothing cached.
 */
package com.zalrerix.androidapp.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractBitmapNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.callback.AbstractNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.backend.net.service.NetworkService;
import com.zalrerix.androidapp.model.Section;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The download pipeline: facade, NetworkService, file cache and callbacks, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkServiceFacadeTest {

    @Rule
    public Host host = new Host();

    /**
     * The application context is what both the facade and the bitmap callback are built with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reached the callback: the parsed value, or which failure. */
    private static class Recorder<T> extends AbstractNetworkRequestCallback<T> {
        /**
         * Stays null until one of the three callbacks runs, and sections() waits on exactly that,
         * so every outcome must store a non-null value.
         */
        Object result;
        final TypeToken<T> type;

        Recorder(TypeToken<T> type) {
            this.type = type;
        }

        @Override
        public T parseMessage(Message msg) {
            // Reads the response body through getResponse and getFileContent and hands it to Gson
            // with the Type held by the token, because the erased T alone could not tell Gson to
            // build a List of Section.
            return GsonFactory.getGson().fromJson(getFileContent(getResponse(msg)), type.getType());
        }

        @Override
        public void onSuccess(T value) {
            result = value;
        }

        @Override
        public void onFailure(Exception exception) {
            result = exception;
        }

        @Override
        public void onNoNetwork() {
            // A string rather than null, so the wait in sections() ends;
            // noNetworkAndNoCacheReachesOnNoNetwork compares against this exact text.
            result = "no network";
        }
    }

    /**
     * Returns the recorder rather than the list, so callers can either cast result to a list or
     * check that it is an exception.
     */
    private Recorder<List<Section>> sections(String url, RequestOption... options) throws Exception {
        // The anonymous TypeToken subclass keeps the generic type List of Section at runtime.
        Recorder<List<Section>> recorder = new Recorder<List<Section>>(new TypeToken<List<Section>>() {});
        new NetworkServiceFacade(context).getSections(url, recorder, options);
        host.until(() -> recorder.result != null);
        return recorder;
    }

    /**
     * One item; "Un titre" is the text the cache test replaces, so the title it reads back shows
     * whether an answer came from the server or from the cache.
     */
    private static final String FEED = "[{\"id\":7,\"title\":\"Un titre\",\"rubrique\":\"Monde\","
            + "\"updated_at\":\"2026-12-15 10:00:00\","
            + "\"photos\":{\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/7.jpg\"}}}]";

    @Test
    public void aJsonFeedIsParsedIntoModels() throws Exception {
        host.serve("news.example/sections/actu.json", FEED);

        List<Section> sections = (List<Section>) sections("http://news.example/sections/actu.json").result;

        assertEquals(1, sections.size());
        assertEquals(7, sections.get(0).getId());
        assertEquals("Un titre", sections.get(0).getTitle());
        assertEquals("http://news.example/photos/__SIZE__/7.jpg", sections.get(0).getPhotos().getPhoto().getUrl());
    }

    @Test
    public void aRequestIsStillHandledAfterTheSystemDestroyedTheService() throws Exception {
        host.serve("news.example/sections/actu.json", FEED);
        // The service is created and destroyed before any request, and the request must still come
        // back with its one parsed item.
        Robolectric.buildService(NetworkService.class).create().destroy();

        assertEquals(1, ((List<Section>) sections("http://news.example/sections/actu.json").result).size());
    }

    @Test
    public void aPictureIsDecodedIntoABitmap() throws Exception {
        // A 6 by 4 image encoded as PNG in memory; reading those sizes back after decoding proves
        // the bytes were downloaded and decoded.
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        host.serve("news.example/photos/p.png", png.toByteArray());
        // A one-element array lets the anonymous callback store the bitmap that the lambda given
        // to until reads.
        final Bitmap[] got = new Bitmap[1];

        new NetworkServiceFacade(context).getPicture("http://news.example/photos/p.png",
                new AbstractBitmapNetworkRequestCallback(context) {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        got[0] = bitmap;
                    }
                });
        host.until(() -> got[0] != null);

        assertEquals(6, got[0].getWidth());
        assertEquals(4, got[0].getHeight());
    }

    @Test
    public void theFileCacheServesOfflineAndIgnoreCacheFetchesAnew() throws Exception {
        String url = "http://news.example/sections/sport.json";
        host.serve("news.example/sections/sport.json", FEED);
        // Fills the cache with the "Un titre" body; the server's body then changes, so each later
        // title shows where its answer came from.
        sections(url);
        host.serve("news.example/sections/sport.json", FEED.replace("Un titre", "Nouveau"));

        // cached for an hour: the second request doesn't reach the server
        assertEquals("Un titre", ((List<Section>) sections(url).result).get(0).getTitle());
        // IGNORE_CACHE downloads again
        assertEquals("Nouveau", ((List<Section>) sections(url,
                new RequestOption<Boolean>(Request.IGNORE_CACHE, true)).result).get(0).getTitle());

        // With the server stopped and the host offline, only the file cache can answer, and it
        // returns "Nouveau", so the IGNORE_CACHE download also replaced the cached body; the
        // server is started again before the method returns.
        host.server.stop();
        host.offline();
        assertEquals("Nouveau", ((List<Section>) sections(url).result).get(0).getTitle());
        host.server.start();
    }

    @Test
    public void a404ReachesOnFailure() throws Exception {
        // Nothing is served at this path; only the fact that some Exception reached onFailure is
        // checked, not its type.
        Object result = sections("http://news.example/sections/missing.json").result;

        assertTrue(result instanceof Exception);
    }

    @Test
    public void noNetworkAndNoCacheReachesOnNoNetwork() throws Exception {
        // Offline, and this path was never fetched, so there is no cache entry and the marker
        // string must arrive instead of an exception.
        host.offline();

        assertEquals("no network", sections("http://news.example/sections/none.json").result);
    }
}
