// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): compares two HTML
// versions and writes the newer one with the removed and added content marked.
package org.outerj.daisy.diff.html;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.outerj.daisy.diff.html.dom.TagNode;
import org.xml.sax.SAXException;

/**
 * Diffs the piece sequences of two {@link TextNodeComparator}s (with java-diff-utils) and hands
 * the result to a {@link HtmlSaxDiffOutput}: unchanged and added pieces in the elements of the
 * new version, removed pieces at the place they were removed from, inside the elements of the
 * new version that correspond to their old ones where there are such.
 */
public class HTMLDiffer {

    private final HtmlSaxDiffOutput _output;

    public HTMLDiffer(final HtmlSaxDiffOutput output) {
        _output = output;
    }

    public void diff(final TextNodeComparator left, final TextNodeComparator right) throws SAXException {
        final List<Atom> oldAtoms = left.getAtoms();
        final List<Atom> newAtoms = right.getAtoms();
        final List<AbstractDelta<Atom>> deltas = DiffUtils.diff(oldAtoms, newAtoms, Atom::sameContent).getDeltas();

        // First pass: old elements that hold unchanged content are paired with their new
        // counterparts, so removed content can be written into the new elements.
        final Map<TagNode, TagNode> oldToNew = new IdentityHashMap<>();
        final Set<TagNode> pairedNew = Collections.newSetFromMap(new IdentityHashMap<>());
        int oldIndex = 0;
        int newIndex = 0;
        for (final AbstractDelta<Atom> delta : deltas) {
            while (oldIndex < delta.getSource().getPosition()) {
                pairAncestors(oldAtoms.get(oldIndex++), newAtoms.get(newIndex++), oldToNew, pairedNew);
            }
            oldIndex += delta.getSource().size();
            newIndex += delta.getTarget().size();
        }
        while (oldIndex < oldAtoms.size()) {
            pairAncestors(oldAtoms.get(oldIndex++), newAtoms.get(newIndex++), oldToNew, pairedNew);
        }

        // Second pass: writing, removed content before the content that replaces it.
        oldIndex = 0;
        newIndex = 0;
        for (final AbstractDelta<Atom> delta : deltas) {
            while (oldIndex < delta.getSource().getPosition()) {
                oldIndex++;
                final Atom atom = newAtoms.get(newIndex++);
                _output.write(atom, atom.getAncestors(), HtmlSaxDiffOutput.Change.UNCHANGED);
            }
            for (final Atom atom : delta.getSource().getLines()) {
                _output.write(atom, translate(atom.getAncestors(), oldToNew), HtmlSaxDiffOutput.Change.REMOVED);
            }
            for (final Atom atom : delta.getTarget().getLines()) {
                _output.write(atom, atom.getAncestors(), HtmlSaxDiffOutput.Change.ADDED);
            }
            oldIndex += delta.getSource().size();
            newIndex += delta.getTarget().size();
        }
        while (newIndex < newAtoms.size()) {
            final Atom atom = newAtoms.get(newIndex++);
            _output.write(atom, atom.getAncestors(), HtmlSaxDiffOutput.Change.UNCHANGED);
        }
        _output.finish();
    }

    /**
     * Pairs the ancestors of two equal pieces from the outermost down, as long as the element
     * names agree and neither element is paired with another one.
     */
    private static void pairAncestors(final Atom oldAtom, final Atom newAtom,
                                      final Map<TagNode, TagNode> oldToNew, final Set<TagNode> pairedNew) {
        final List<TagNode> oldPath = oldAtom.getAncestors();
        final List<TagNode> newPath = newAtom.getAncestors();
        for (int depth = 0; depth < Math.min(oldPath.size(), newPath.size()); depth++) {
            final TagNode oldNode = oldPath.get(depth);
            final TagNode newNode = newPath.get(depth);
            final TagNode paired = oldToNew.get(oldNode);
            if (paired == newNode) {
                continue;
            }
            if (paired != null || pairedNew.contains(newNode) || !oldNode.getQName().equals(newNode.getQName())) {
                return;
            }
            oldToNew.put(oldNode, newNode);
            pairedNew.add(newNode);
        }
    }

    /**
     * Replaces the outer old elements of a removed piece by their new counterparts, as far as these
     * form a chain in the new version; the inner ones stay old elements.
     */
    private static List<TagNode> translate(final List<TagNode> oldPath, final Map<TagNode, TagNode> oldToNew) {
        final List<TagNode> result = new ArrayList<>(oldPath.size());
        boolean inNewTree = true;
        for (final TagNode oldNode : oldPath) {
            final TagNode newNode = inNewTree ? oldToNew.get(oldNode) : null;
            final TagNode expectedParent = result.isEmpty() ? null : result.get(result.size() - 1);
            if (newNode != null && (expectedParent == null ? isTopLevel(newNode) : newNode.getParent() == expectedParent)) {
                result.add(newNode);
            } else {
                inNewTree = false;
                result.add(oldNode);
            }
        }
        return result;
    }

    private static boolean isTopLevel(final TagNode node) {
        final TagNode parent = node.getParent();
        return parent != null && parent.getParent() == null;
    }
}
