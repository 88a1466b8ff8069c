/*
 * Replaces SchemeRegistryFactory.createDefault under Robolectric with a registry of plain http on
 * port 80 and of https on port 443 that uses the platform's SSLSocketFactory.
 */
package host;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric the sandbox takes org.apache.http.conn.ssl.SSLSocketFactory from
 * android-all (the platform's old one), not from the httpclient jar the app's DefaultHttpClient
 * comes from, so the default https scheme fails (IncompatibleClassChangeError). This registers
 * the platform factory through the old-style Scheme constructor, which adapts it, as the
 * platform's own Apache client would use it. Tests that reach https hosts name it in
 * {@code @Config(shadows = ...)}.
 */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {

    @Implementation
    @SuppressWarnings("deprecation")
    protected static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        // The two Scheme constructors take their arguments in different orders. http uses (name,
        // port, factory) with a SchemeSocketFactory, and https uses the deprecated (name, factory,
        // port) form that takes the older SocketFactory type.
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
