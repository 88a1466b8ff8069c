/*
 * Stand-in for Twitter's OAuth 1.0a endpoints and status update at api.twitter.com. It is not
 * part of the app: it issues request tokens, verifiers and access tokens, checks the HMAC-SHA1
 * signature of each call with the consumer secret and the token's secret, and records the
 * statuses posted with an access token it issued.
 */
package stubs;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterStandIn {

    private static final String HOST = "api.twitter.com";

    /** The statuses posted, in order. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

    private final String consumerKey;
    private final String consumerSecret;
    /** Secret of each token issued, request or access token. */
    private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final List<String> accessTokens = Collections.synchronizedList(new ArrayList<String>());
    private int serial;

    public TwitterStandIn(StubServer server, String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        server.route(HOST, "/oauth/request_token", this::requestToken);
        server.route(HOST, "/oauth/access_token", this::accessToken);
        server.route(HOST, "/1.1/statuses/update.json", this::update);
    }

    /**
     * What the authorize page does when the user allows the app: given the page's URL, the URL the
     * browser is sent to, the callback with the request token and a verifier.
     */
    public String authorize(String authorizeUrl) {
        String token = form(URI.create(authorizeUrl).getRawQuery()).get("oauth_token");
        String verifier = "verifier" + (++serial);
        verifiers.put(token, verifier);
        return callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
    }

    /** What the authorize page does when the user cancels: the callback telling the token was denied. */
    public String deny(String authorizeUrl) {
        String token = form(URI.create(authorizeUrl).getRawQuery()).get("oauth_token");
        return callbacks.get(token) + "?denied=" + token;
    }

    private StubServer.Answer requestToken(StubServer.Call call) throws IOException {
        Map<String, String> oauth = signed(call);
        if (oauth == null || oauth.get("oauth_callback") == null) {
            return unauthorized();
        }
        String token = issue("request");
        callbacks.put(token, oauth.get("oauth_callback"));
        return new StubServer.Answer(200, "text/html", "oauth_token=" + token + "&oauth_token_secret="
                + secrets.get(token) + "&oauth_callback_confirmed=true");
    }

    private StubServer.Answer accessToken(StubServer.Call call) throws IOException {
        Map<String, String> oauth = signed(call);
        if (oauth == null || oauth.get("oauth_verifier") == null
                || !oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
            return unauthorized();
        }
        String token = issue("access");
        accessTokens.add(token);
        // The user_id and screen_name are fixed here for every access token, whereas Twitter
        // returns the id and screen name of the account that authorized the app.
        return new StubServer.Answer(200, "text/html", "oauth_token=" + token + "&oauth_token_secret="
                + secrets.get(token) + "&user_id=1&screen_name=reader");
    }

    private StubServer.Answer update(StubServer.Call call) throws IOException {
        Map<String, String> oauth = signed(call);
        if (oauth == null || !accessTokens.contains(oauth.get("oauth_token"))) {
            return unauthorized();
        }
        // A status equal to one already posted is recorded again here, whereas Twitter refuses a
        // duplicate status with an error.
        statuses.add(form(call.body).get("status"));
        // The answer holds only an id counted from 1 by the statuses posted, whereas Twitter
        // returns the whole Tweet object.
        return new StubServer.Answer(200, "application/json", "{\"id\":" + statuses.size() + "}");
    }

    private String issue(String kind) {
        String token = kind + "-token-" + (++serial);
        secrets.put(token, kind + "-secret-" + serial);
        return token;
    }

    private static StubServer.Answer unauthorized() {
        return new StubServer.Answer(401, "application/json", "{\"errors\":[{\"code\":32}]}");
    }

    /** The oauth_* values of the call's Authorization header when the signature is right, else null. */
    private Map<String, String> signed(StubServer.Call call) throws IOException {
        String header = call.headers.getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> oauth = new HashMap<String, String>();
        Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (matcher.find()) {
            oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
        }
        // Only the consumer key, the token and the signature are checked here, and oauth_timestamp
        // is never looked at, whereas Twitter rejects a request whose timestamp is too far from
        // its own clock.
        String token = oauth.get("oauth_token");
        String tokenSecret = token == null ? "" : secrets.get(token);
        if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || tokenSecret == null) {
            return null;
        }

        List<String> parameters = new ArrayList<String>();
        Map<String, String> all = new HashMap<String, String>(oauth);
        all.remove("oauth_signature");
        all.putAll(form(call.query));
        all.putAll(form(call.body));
        for (Map.Entry<String, String> parameter : all.entrySet()) {
            parameters.add(encode(parameter.getKey()) + "=" + encode(parameter.getValue()));
        }
        Collections.sort(parameters);
        String base = call.method + "&" + encode("https://" + HOST + call.path) + "&"
                + encode(String.join("&", parameters));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return signature.equals(oauth.get("oauth_signature")) ? oauth : null;
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
