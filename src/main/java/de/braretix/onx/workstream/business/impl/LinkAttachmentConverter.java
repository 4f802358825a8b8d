/*
 * Converts a LinkModel into a workstream link attachment chosen by the URL's LinkType. External
 * URLs become ExternalLinkAttachment and mailto URLs MailToLinkAttachment. Internal URLs become
 * InternalLinkAttachment, with a target GlobalId only when the URL parses into an entity or
 * profile history token with a numeric first parameter. Internal URLs that cannot be parsed, or
 * that parse to no token or no parameters, fall back to an external attachment.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.DefaultHistoryTokenVisitor;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.link.shared.server.model.LinkModel;
import de.braretix.onx.linkinfo.shared.model.LinkType;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class LinkAttachmentConverter extends NullPermeableFunction<LinkModel, LinkAttachment> {

  private static final Logger LOG = LoggerFactory.getLogger(LinkAttachmentConverter.class);

  /**
   * Maps an entity or profile token to a GlobalId built from the first parsed parameter; every
   * other token kind yields absent, so the internal attachment gets no target ID.
   */
  private static class InternalLinkExtractorVisitor extends DefaultHistoryTokenVisitor<Optional<GlobalId>> {

    private final List<HistoryTokenParser.TokenParam> _parsedToken;

    public InternalLinkExtractorVisitor(@Nonnull List<HistoryTokenParser.TokenParam> parsedParams) {
      _parsedToken = parsedParams;
    }

    @Override
    public Optional<GlobalId> visitEntity(HistoryToken historyToken) {
      return createGlobalId(ItemType.ENTITY);
    }

    @Override
    public Optional<GlobalId> visitProfile(HistoryToken historyToken) {
      return createGlobalId(ItemType.PROFILE);
    }

    @Nonnull
    private Optional<GlobalId> createGlobalId(@Nonnull ItemType itemType) {
      // Relies on at least one parameter, which applySafe checks before building this visitor;
      // when asLong returns null, no ID is produced.
      Long l = _parsedToken.get(0).asLong();
      if (l == null) {
        return Optional.absent();
      }
      return Optional.of(GlobalId.create(l, itemType));
    }

    @Override
    public Optional<GlobalId> visitDefault(HistoryToken historyToken) {
      return Optional.absent();
    }

  }

  @Nonnull
  private ExternalLinkAttachment externalLinkAttachment(LinkModel link) {
    return new ExternalLinkAttachment(link.getId(), link.getUrl());
  }

  @Override
  protected LinkAttachment applySafe(LinkModel link) {

    String url = link.getUrl();
    LinkType linkType = LinkType.getLinkType(url);

    switch (linkType) {
      case EXTERNAL:
        return externalLinkAttachment(link);
      case INTERNAL:
        try {
          // A URL containing "?" is kept as internal with a null target ID and is never parsed.
          boolean isJustContextPreviewUrl = url.contains("?");
          if (isJustContextPreviewUrl) {
            return new InternalLinkAttachment(link.getId(), url, link.getTitle(), null);
          }

          HistoryTokenParser parsed = TokenUtilServer.INSTANCE.parse(url);
          HistoryToken token = parsed.getToken();
          List<HistoryTokenParser.TokenParam> params = parsed.getParams();
          // Without a token or parameters the URL cannot name an item, so it is downgraded to an
          // external attachment below.
          if (token != null && params.size() > 0) {
            Optional<GlobalId> extractedId = token.accept(new InternalLinkExtractorVisitor(params));
            return new InternalLinkAttachment(link.getId(), url, link.getTitle(), extractedId.orNull());
          }

          return externalLinkAttachment(link);
        } catch (TokenUtil.TokenParseException e) {
          LOG.warn(String.format("Failed to create internal link for url %s. Treating link as external link", url), e);
          return externalLinkAttachment(link);
        }
      case MAILTO:
        return new MailToLinkAttachment(link.getId(), url);
      default:
        // Reached only for a LinkType value not handled by the cases above.
        throw new UnsupportedOperationException("missing case for " + linkType);
    }
  }
}
