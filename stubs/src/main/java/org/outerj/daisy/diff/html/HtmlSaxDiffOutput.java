// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): writes the compared
// HTML as SAX events, marking removed and added content with spans.
package org.outerj.daisy.diff.html;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.outerj.daisy.diff.html.dom.TagNode;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sends the result of {@link HTMLDiffer} to a {@link ContentHandler}: the elements around each
 * piece are opened and closed as needed, and runs of removed or added pieces are wrapped in
 * {@code <span class="PREFIX-html-removed">} and {@code <span class="PREFIX-html-added">}, e.g.
 * {@code diff-html-added} for the prefix "diff". Document start and end are left to the caller.
 */
public class HtmlSaxDiffOutput {

    enum Change {
        UNCHANGED, REMOVED, ADDED
    }

    private final ContentHandler _consumer;
    private final String _prefix;
    /** The elements currently open, outermost first. */
    private final List<TagNode> _open = new ArrayList<>();
    private @Nullable Change _openSpan;

    public HtmlSaxDiffOutput(final ContentHandler consumer, final String prefix) {
        _consumer = consumer;
        _prefix = prefix;
    }

    void write(final Atom atom, final List<TagNode> ancestors, final Change change) throws SAXException {
        int common = 0;
        while (common < _open.size() && common < ancestors.size() && _open.get(common) == ancestors.get(common)) {
            common++;
        }
        if (common < _open.size() || common < ancestors.size()) {
            closeSpan();
        }
        while (_open.size() > common) {
            final TagNode node = _open.remove(_open.size() - 1);
            _consumer.endElement("", node.getQName(), node.getQName());
        }
        for (final TagNode node : ancestors.subList(common, ancestors.size())) {
            _consumer.startElement("", node.getQName(), node.getQName(), node.getAttributes());
            _open.add(node);
        }
        if (_openSpan != change) {
            closeSpan();
            if (change != Change.UNCHANGED) {
                final AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "class", "class", "CDATA",
                        _prefix + (change == Change.ADDED ? "-html-added" : "-html-removed"));
                _consumer.startElement("", "span", "span", attributes);
                _openSpan = change;
            }
        }
        final String text = atom.getText();
        if (text != null) {
            _consumer.characters(text.toCharArray(), 0, text.length());
        } else {
            final TagNode element = atom.getElement();
            _consumer.startElement("", element.getQName(), element.getQName(), element.getAttributes());
            _consumer.endElement("", element.getQName(), element.getQName());
        }
    }

    /** Closes the open span and elements after the last piece. */
    void finish() throws SAXException {
        closeSpan();
        while (!_open.isEmpty()) {
            final TagNode node = _open.remove(_open.size() - 1);
            _consumer.endElement("", node.getQName(), node.getQName());
        }
    }

    private void closeSpan() throws SAXException {
        if (_openSpan != null) {
            _consumer.endElement("", "span", "span");
            _openSpan = null;
        }
    }
}
