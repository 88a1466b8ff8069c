/*
 * Stand-in for the Graph API calls the app makes at graph.facebook.com. It is not part of the
 * app: it trades the codes its OAuth dialog hands out for access tokens (form-encoded answer, as
 * the app reads it) and records the feed posts made with a token it issued.
 */
package stubs;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookStandIn {

    private static final String HOST = "graph.facebook.com";

    /** The form of each feed post, in order. */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String applicationId;
    private final String applicationSecret;
    /** redirect_uri of each code handed out. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private int serial;

    public FacebookStandIn(StubServer server, String applicationId, String applicationSecret) {
        this.applicationId = applicationId;
        this.applicationSecret = applicationSecret;
        server.route(HOST, "/oauth/access_token", this::accessToken);
        server.route(HOST, "/me/feed", this::feed);
    }

    /**
     * What the OAuth dialog does when the user signs in and allows the app: given the dialog's URL,
     * the URL the browser is sent to, its redirect_uri with a code.
     */
    public String authorize(String dialogUrl) {
        Map<String, String> query = TwitterStandIn.form(URI.create(dialogUrl).getRawQuery());
        if (!applicationId.equals(query.get("client_id"))) {
            return query.get("redirect_uri") + "?error=invalid_client";
        }
        String code = "code-" + (++serial);
        codes.put(code, query.get("redirect_uri"));
        return query.get("redirect_uri") + "?code=" + code;
    }

    private StubServer.Answer accessToken(StubServer.Call call) {
        Map<String, String> query = TwitterStandIn.form(call.query);
        String redirectUri = query.get("code") == null ? null : codes.remove(query.get("code"));
        if (!applicationId.equals(query.get("client_id")) || !applicationSecret.equals(query.get("client_secret"))
                || redirectUri == null || !redirectUri.equals(query.get("redirect_uri"))) {
            return error("OAuthException");
        }
        String token = "token-" + (++serial);
        tokens.add(token);
        // The expiry is a fixed number here, while the Graph API gives the seconds left on the
        // token.
        return new StubServer.Answer(200, "text/plain", "access_token=" + token + "&expires=5183999");
    }

    private StubServer.Answer feed(StubServer.Call call) {
        Map<String, String> form = TwitterStandIn.form(call.body);
        // Only a POST with access_token in the form body passes here, though the Graph API also
        // accepts the token in the query string.
        if (!"POST".equals(call.method) || !tokens.contains(form.get("access_token"))) {
            return error("OAuthException");
        }
        posts.add(form);
        return new StubServer.Answer(200, "application/json", "{\"id\":\"1_" + posts.size() + "\"}");
    }

    private static StubServer.Answer error(String type) {
        return new StubServer.Answer(400, "application/json", "{\"error\":{\"type\":\"" + type + "\"}}");
    }
}
