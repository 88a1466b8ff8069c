/*
 * Wraps the JDK's built-in SAX factory with namespace awareness switched on and forwards parser
 * creation and feature settings to it, so every parser the app asks SAXParserFactory for fills
 * localName.
 */
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's SAX parsers fill localName, the JDK's do so only when namespace aware.
 * The runs name this factory in javax.xml.parsers.SAXParserFactory so the app's handlers, which
 * read localName, see what they would see on Android.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance skips the javax.xml.parsers.SAXParserFactory lookup, where newInstance
     * would find and construct this class again, without end.
     */
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
