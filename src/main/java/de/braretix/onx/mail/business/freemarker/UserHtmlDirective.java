/*
 * Renders user-supplied HTML from the "html" parameter into a mail. The markup is parsed into a
 * DOM, and anchor hrefs starting with "#" are rewritten into internal URLs. The render mode then
 * chooses the output. Text mode walks the DOM and collects escaped text, link targets and line
 * breaks. HTML mode wraps the content in a styled div, prepends inline styles to headings and
 * lists, and routes each img source through EmbeddedImageBuilder. It then writes the DOM back out
 * with an XML stream writer. Every step changes the one parsed document in place, so the order of
 * the steps decides what each later step sees.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.io.ByteSource;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.FreemarkerRenderMode;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.server.util.DOMUtil;
import de.braretix.onx.common.shared.server.util.HtmlParserUtil;
import de.braretix.onx.common.shared.server.util.NodeVisitor;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Holds only the two services. All per-call state lives in the parsed document and in local
 * builders.
 */
public class UserHtmlDirective extends SimpleFreemarkerDirective {
  private static final String STYLE_ATTR = "style";

  /**
   * Turns "#" hrefs into URLs, and relative image URLs into absolute ones.
   */
  private final InternalLinkService _internalLinkService;

  /**
   * Returns the image bytes when an img URL points at the storage server, so the image can be
   * attached to the mail.
   */
  private final StorageServerService _storageServerService;

  @ParametersAreNonnullByDefault
  public UserHtmlDirective(final InternalLinkService internalLinkService,
      final StorageServerService storageServerService) {
    _internalLinkService = internalLinkService;
    _storageServerService = storageServerService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
      IOException {
    final String html = FreemarkerDirectiveUtils.getStringParameter("html", params, env);
    return render(html, env);
  }

  @Nonnull
  @VisibleForTesting
  String render(final @Nonnull String html, final @Nonnull Environment environment) throws IOException,
      TemplateException {
    final Document document;
    try {
      // A parse error is reported as a TemplateException that carries the SAXException.
      document = HtmlParserUtil.parseHtml(html);
    } catch (final SAXException e) {
      throw new TemplateException("Paramater \"html\" contains invalid html: ", e, environment);
    }
    // Runs before the mode branch, so both outputs use the rewritten hrefs; text mode prints them
    // after the link text.
    replaceLinks(document);

    return FreemarkerDirectiveUtils.getRenderMode(environment).accept(
        new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

      @Override
      public String visitText() {
        return htmlToText(document, environment);
      }

      @Override
      public String visitHtml() throws TemplateException, IOException {
        // Styles and embedded images are applied only here. The text output therefore contains
        // neither, and the images are only registered when HTML is produced.
        replaceCss(document);
        replaceImages(document, environment);

        return htmlToHtml(document, environment);
      }
    });

  }

  /**
   * Replace all relative links for internal links.
   * 
   * @param document
   */
  private void replaceLinks(final @Nonnull Document document) {
    for (final Node link : DOMUtil.nodeListIterable(document.getElementsByTagName("a"))) {
      final Node href = DOMUtil.getAttribute(link, "href");
      if (href == null) {
        // does not have href attribute
        continue;
      }
      final String hrefValue = StringUtils.trimToEmpty(href.getNodeValue());
      // Only fragment-style values are rewritten, judged after trimming, so " #top" qualifies.
      // Absolute and other relative hrefs stay as they are.
      if (hrefValue.startsWith("#")) {
        href.setNodeValue(_internalLinkService.makeURL(hrefValue));
      }
    }
  }

  /**
   * Replaces images inlining images using custom paths.
   * 
   * @param document
   * @param environment
   *          environment to get current render mode
   * @throws IOException
   */
  private void replaceImages(final @Nonnull Document document, final @Nonnull Environment environment)
      throws IOException {
    for (final Node image : DOMUtil.nodeListIterable(document.getElementsByTagName("img"))) {
      final Node src = DOMUtil.getAttribute(image, "src");
      if (src == null) {
        // does not have src attribute
        continue;
      }
      final String url = StringUtils.trimToEmpty(src.getNodeValue());
      // Each img gets its own builder, and its src is replaced by the URL the builder returns.
      // Attachment data is set only for storage-server images. All images get the absolute URL as
      // their external URL.
      final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(environment, url);

      builder.setExternalUrl(_internalLinkService.makeRelativeUrlAbsolute(url));
      final ByteSource source = _storageServerService.loadIfFromStorageServer(url);
      if (source != null) {
        // is storage server url
        // => include internal image
        builder.setAttachmentData(source);
      }
      src.setNodeValue(builder.buildAndReturnNewUrl());
    }
  }

  /**
   * Moves the document's children into a new div that carries the default font style, and makes
   * that div the document's child. htmlToHtml drops html and body tags, so the output starts with
   * this div.
   */
  private static void replaceCss(final @Nonnull Document document) {
    // apply default style to div
    final Element div = document.createElement("div");
    div.setAttribute(STYLE_ATTR,
        "font-family:'Lucida Grande',Arial,Helvetica,sans-serif;font-size:12px;line-height:18px;"
        + "text-align:left;" + "word-wrap:break-word;");

    // iterate over all nodes and add them to the div
    for (final Node node : DOMUtil.nodeListIterable(document.getChildNodes())) {
      div.appendChild(node);
    }
    // add div to document
    document.appendChild(div);

    // heading styles
    addElementStyle(document, "h1", "font-size:18px;font-weight:bold;line-height:30px;");
    addElementStyle(document, "h2", "font-size:14px;font-weight:bold;line-height:30px;");
    addElementStyle(document, "h3", "font-size:12px;font-weight:bold;line-height:30px;");

    // list styles
    addElementStyle(document, "ul", "margin: 0; padding:0 0 9px 25px;");
    addElementStyle(document, "ol", "margin: 0; padding:0 0 9px 25px;");
  }

  private static void addElementStyle(final @Nonnull Document document, final @Nonnull String tag,
      final @Nonnull String style) {
    final Iterable<Element> elements = Iterables.filter(
        DOMUtil.nodeListIterable(document.getElementsByTagName(tag)), Element.class);
    for (final Element element : elements) {
      // The defaults are prepended, so the element's own declarations come later and win. For
      // example, an h1 with style "font-size:20px" ends up as
      // "font-size:18px;font-weight:bold;line-height:30px;font-size:20px", which renders at 20px.
      element.setAttribute(STYLE_ATTR, style + StringUtils.trimToEmpty(element.getAttribute(STYLE_ATTR)));
    }
  }

  /**
   * Builds plain text in a single pass. Text and CDATA content is whitespace-collapsed and
   * escaped. A non-empty href is appended as " <href> " after the link's content, and a newline
   * follows each closing p or br. head and meta are not descended into.
   */
  @Nonnull
  private String htmlToText(final @Nonnull Document document, final @Nonnull Environment environment) {
    final StringBuilder stringBuilder = new StringBuilder();
    new NodeVisitor<Void, RuntimeException>() {

      @Override
      public Result<Void> visitElementStart(final Element node) {
        final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);
        if (ImmutableSet.of("head", "meta").contains(tagName)) {
          return skipToNextSibling();
        }
        return visitChildren();
      }

      @Override
      public Result<Void> visitElementEnd(final Element node) {
        final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);
        if ("a".equals(tagName)) {
          final String href = StringUtils.trimToNull(DOMUtil.getAttributeValue(node, "href"));
          if (href != null) {
            stringBuilder.append(" <").append(href).append("> ");
          }
        } else if (ImmutableSet.of("p", "br").contains(tagName)) {
          stringBuilder.append("\n");
        }

        return visitChildren();
      }

      @Override
      public Result<Void> visitAttribute(final Attr node) {
        return visitChildren();
      }

      @Override
      public Result<Void> visitTextNode(final Text node) {
        return appendText(node.getNodeValue());
      }

      @Nonnull
      private Result<Void> appendText(final @Nonnull String nodeValue) {
        stringBuilder.append(FreemarkerDirectiveUtils.escapeText(environment,
            nodeValue.replaceAll("\\s+", " ")));
        return visitChildren();
      }

      @Override
      protected Result<Void> visitCData(final CDATASection node) {
        return appendText(node.getNodeValue());
      }

      @Override
      protected Result<Void> visitUnknown(final Node node) {
        return visitChildren();
      }
    }.accept(document);

    return stringBuilder.toString();
  }

  /**
   * Writes the DOM back as markup. Tag names are lower-cased, head and meta are dropped, html and
   * body are unwrapped, and class attributes are removed. Every element it opens is closed either
   * by visitElementEnd or as an empty element.
   */
  private static final class HtmlToHtmlNodeVisitor extends NodeVisitor<Void, XMLStreamException> {
    private final XMLStreamWriter _xsw;

    private HtmlToHtmlNodeVisitor(final @Nonnull XMLStreamWriter xsw) {
      _xsw = xsw;
    }

    @Override
    public Result<Void> visitElementStart(final Element node) throws XMLStreamException {
      final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);

      // ignore some elements
      if (ImmutableSet.of("head", "meta").contains(tagName)) {
        // ignore
        return skipToNextSibling();
      }
      // The end callback is skipped because visitElementEnd always writes an end element. Calling
      // it for a tag that was never opened would close the wrong element.
      if (ImmutableSet.of("html", "body").contains(tagName)) {
        // remove this tag but ignore end element to make it a no-op
        return skipElementEnd();
      }

      // open tag
      final boolean hasChildNodes = node.hasChildNodes();
      // An element without children is written as an empty element, such as <br/>. Returning
      // skipToNextSibling below keeps visitElementEnd from writing a second, unmatched end tag for
      // it.
      if (hasChildNodes) {
        _xsw.writeStartElement(tagName);
      } else {
        _xsw.writeEmptyElement(tagName);
      }

      // write attributes
      final NamedNodeMap attrMap = node.getAttributes();
      if (attrMap != null) {
        for (int i = 0; i < attrMap.getLength(); i++) {
          final Node attrNode = attrMap.item(i);
          final String attributeName = attrNode.getNodeName();
          // The comparison ignores case, so "CLASS" is dropped too. Other attribute names are kept
          // exactly as written.
          if (ImmutableSet.of("class").contains(StringUtils.lowerCase(attributeName))) {
            // ignore class
            continue;
          }
          _xsw.writeAttribute(attributeName, attrNode.getNodeValue());
        }
      }

      if (hasChildNodes) {
        // has child -> visit them
        return visitChildren();
      }
      // do not visit children
      return skipToNextSibling();
    }

    @Override
    public Result<Void> visitElementEnd(final Element node) throws XMLStreamException {
      // Always paired with a writeStartElement from visitElementStart.
      _xsw.writeEndElement();
      return visitChildren();
    }

    @Override
    public Result<Void> visitAttribute(final Attr node) {
      return visitChildren();
    }

    @Override
    public Result<Void> visitTextNode(final Text node) throws XMLStreamException {
      _xsw.writeCharacters(node.getNodeValue());
      return visitChildren();
    }

    @Override
    protected Result<Void> visitCData(final CDATASection node) throws XMLStreamException {
      _xsw.writeCData(node.getNodeValue());
      return visitChildren();
    }

    @Override
    protected Result<Void> visitUnknown(final Node node) {
      return visitChildren();
    }
  }

  @Nonnull
  private String htmlToHtml(final @Nonnull Document document, final @Nonnull Environment environment)
      throws TemplateException {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();

      final Charset charset = FreemarkerDirectiveUtils.getContext(environment).getCharset();
      // The writer encodes into the mail context's charset, and the same charset decodes the bytes
      // below, so the text survives the byte round trip.
      final XMLStreamWriter xsw = XMLOutputFactory.newFactory().createXMLStreamWriter(baos, charset.name());

      new HtmlToHtmlNodeVisitor(xsw).accept(document);

      // writeEndDocument closes any elements still open. No XML declaration is written, because
      // writeStartDocument is never called. The writer must be flushed before the buffer is read,
      // or the output may be cut short.
      xsw.writeEndDocument();
      xsw.flush();

      return new String(baos.toByteArray(), charset);
    } catch (final XMLStreamException e) {
      // Writer errors surface as a TemplateException tied to this environment.
      throw new TemplateException(e, environment);
    }
  }
}
