// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): reads possibly
// malformed HTML as a balanced stream of SAX events.
package org.outerj.daisy.diff;

import java.io.IOException;

import org.cyberneko.html.parsers.SAXParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses HTML with NekoHTML, which closes unclosed tags and drops comments and doctype, and hands
 * the elements (lower-case names) and text to a {@link ContentHandler}. The input is taken as a
 * fragment: no html or body elements are added around it.
 */
public class HtmlCleaner {

    public void cleanAndParse(final InputSource source, final ContentHandler handler) throws IOException, SAXException {
        final SAXParser parser = new SAXParser();
        parser.setFeature("http://cyberneko.org/html/features/balance-tags/document-fragment", true);
        parser.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
        parser.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
        parser.setContentHandler(handler);
        parser.parse(source);
    }
}
