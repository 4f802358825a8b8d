// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): collects the SAX
// events of one HTML version into a tree.
package org.outerj.daisy.diff.html.dom;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a {@link TagNode} tree from the events of {@link org.outerj.daisy.diff.HtmlCleaner};
 * {@link #getRoot()} gives the tree once parsing has ended.
 */
public class DomTreeBuilder extends DefaultHandler {

    private final TagNode _root = new TagNode(null, "", new AttributesImpl());
    private TagNode _current = _root;

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        final TagNode node = new TagNode(_current, qName, attributes);
        _current.addChild(node);
        _current = node;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        final TagNode parent = _current.getParent();
        if (parent != null) {
            _current = parent;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        _current.addText(new String(ch, start, length));
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start, final int length) {
        characters(ch, start, length);
    }

    /** The nameless node holding the top-level elements and text of the parsed HTML. */
    public TagNode getRoot() {
        return _root;
    }
}
