package de.braretix.onx.common.shared.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.cyberneko.html.HTMLConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses HTML into a Xerces DOM using the CyberNeko HTML configuration.
 */
public class HtmlParserUtil {

    @Nonnull
    public static Document parseHtml(@Nonnull String html) throws SAXException, IOException {
        return parseHtml(new StringReader(html));
    }

    @Nonnull
    public static Document parseHtml(@Nonnull Reader htmlIn) throws SAXException, IOException {
        return parseHtml(new InputSource(htmlIn));
    }

    /**
     * This overload closes the stream even when parsing fails; the Reader and String overloads
     * leave closing to the caller.
     */
    @Nonnull
    public static Document parseHtml(@Nonnull InputStream in) throws SAXException, IOException {
        try {
            return parseHtml(new InputSource(in));
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The returned document contains the parsed <code>head</code> element and <code>body</code> element of the given html.
     * 
     * @param inputSource
     *            the source of the html to parse
     */
    @Nonnull
    private static Document parseHtml(@Nonnull InputSource inputSource) throws SAXException, IOException {
        // A fresh configuration and parser per call, so no parser state is shared between calls.
        HTMLConfiguration config = new HTMLConfiguration();
        // force lower case for elements (i.e. body, br, p, ul).
        config.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
        // turn off namespaces
        config.setFeature("http://xml.org/sax/features/namespaces", false);

        DOMParser parser = new DOMParser(config);
        parser.parse(inputSource);
        return parser.getDocument();
    }

    /**
     * Generates a new Html Document with a new <code>html</code> root element and the <code>body</code> element from the given documents inside. The <code>head</code> element will be included if it's not <code>null</code>
     * 
     * @return Document
     */
    public static Document generateHtmlDocument(Document head, Document body) {
        // The result always has html as its root element. Head and body content are deep copies,
        // so the source documents are left unchanged.
        Document doc = new DocumentImpl();
        // Only the first child of each document is imported, so each must carry the wanted element
        // as its first child. Body must not be null.
        Node headCopy = head == null ? null : doc.importNode(head.getFirstChild(), true);
        Node bodyCopy = doc.importNode(body.getFirstChild(), true);
        Element root = doc.createElement("html");
        if (headCopy != null) {
            root.appendChild(headCopy);
        }
        root.appendChild(bodyCopy);
        doc.appendChild(root);
        return doc;
    }
}
