/*
 * Collects the name attribute values of every a element found in HTML strings into one set. Each
 * non-blank string is parsed into a DOM document and scanned into a single shared builder, so
 * anchors from all inputs merge and duplicates collapse. A string that fails to parse is logged
 * and skipped.
 */
package de.braretix.onx.container.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.util.DOMUtil;
import de.braretix.onx.common.shared.server.util.HtmlParserUtil;
import de.braretix.onx.common.shared.util.StringUtil;

import java.io.IOException;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@ParametersAreNonnullByDefault
public class AnchorExtractor {
  private static final Logger LOG = LoggerFactory.getLogger(AnchorExtractor.class);

  @Nonnull
  public static ImmutableSet<String> extractAnchors(@Nullable final String html) {
    // Wraps the possibly null string in a one-element list so it takes the same path as the
    // iterable overload.
    return extractAnchors(Collections.singletonList(html));
  }

  @Nonnull
  public static ImmutableSet<String> extractAnchors(final Iterable<String> contents) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    for (final String html : contents) {
      if (!StringUtil.isBlank(html)) {
        try {
          final Document doc = HtmlParserUtil.parseHtml(html);
          extractAnchors(result, doc);
        } catch (final IOException | SAXException e) {
          // The error is only logged, so the loop goes on and anchors from the other strings are
          // still returned.
          LOG.error(e.getMessage(), e);
        }
      }
    }

    return result.build();
  }

  static void extractAnchors(final ImmutableSet.Builder<String> result, final Document doc) {
    final NodeList nodes = doc.getElementsByTagName("a");
    for (final Node node : DOMUtil.nodeListIterable(nodes)) {
      // a elements without a name attribute add nothing; two a elements with the same name add one
      // entry, because the set builder ignores duplicates.
      final Node attrNode = node.getAttributes().getNamedItem("name");
      if (attrNode != null) {
        final String attr = attrNode.getNodeValue();
        result.add(attr);
      }
    }
  }

  @Nonnull
  @VisibleForTesting
  static ImmutableSet<String> extractAnchors(final Document doc) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    extractAnchors(result, doc);
    return result.build();
  }
}
