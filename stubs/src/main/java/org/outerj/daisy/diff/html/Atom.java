// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): the unit of content
// that two HTML versions are compared in.
package org.outerj.daisy.diff.html;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.outerj.daisy.diff.html.dom.TagNode;

/**
 * A word, a run of whitespace, a punctuation mark, or an element without children (an image, a
 * line break, an iframe...), together with the elements it lies in, outermost first.
 */
final class Atom {

    private final @Nullable String _text;
    private final @Nullable TagNode _element;
    private final List<TagNode> _ancestors;
    private final String _comparisonKey;

    private Atom(@Nullable final String text, @Nullable final TagNode element, final List<TagNode> ancestors, final String comparisonKey) {
        _text = text;
        _element = element;
        _ancestors = ancestors;
        _comparisonKey = comparisonKey;
    }

    static Atom text(final String text, final List<TagNode> ancestors) {
        // All whitespace counts as the same, so re-wrapped lines are no change.
        return new Atom(text, null, ancestors, text.isBlank() ? " " : "t:" + text);
    }

    static Atom element(final TagNode element, final List<TagNode> ancestors) {
        return new Atom(null, element, ancestors, "e:" + element.describe());
    }

    @Nullable
    String getText() {
        return _text;
    }

    @Nullable
    TagNode getElement() {
        return _element;
    }

    List<TagNode> getAncestors() {
        return _ancestors;
    }

    boolean sameContent(final Atom other) {
        return _comparisonKey.equals(other._comparisonKey);
    }
}
