// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): the content of one
// HTML version cut into the pieces that the differ compares.
package org.outerj.daisy.diff.html;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.outerj.daisy.diff.html.dom.TagNode;

/**
 * Walks the tree of a {@link DomTreeBuilder} in document order and cuts its text into words,
 * whitespace and punctuation with the word rules of the given locale; elements without children
 * are pieces of their own.
 */
public class TextNodeComparator {

    private final List<Atom> _atoms = new ArrayList<>();

    public TextNodeComparator(final DomTreeBuilder tree, final Locale locale) {
        collect(tree.getRoot(), new ArrayList<>(), BreakIterator.getWordInstance(locale));
    }

    List<Atom> getAtoms() {
        return Collections.unmodifiableList(_atoms);
    }

    private void collect(final TagNode node, final List<TagNode> ancestors, final BreakIterator words) {
        final List<TagNode> path = List.copyOf(ancestors);
        for (final Object child : node.getChildren()) {
            if (child instanceof String text) {
                words.setText(text);
                int start = words.first();
                for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
                    _atoms.add(Atom.text(text.substring(start, end), path));
                }
            } else {
                final TagNode element = (TagNode) child;
                if (element.getChildren().isEmpty()) {
                    _atoms.add(Atom.element(element, path));
                } else {
                    ancestors.add(element);
                    collect(element, ancestors, words);
                    ancestors.remove(ancestors.size() - 1);
                }
            }
        }
    }
}
