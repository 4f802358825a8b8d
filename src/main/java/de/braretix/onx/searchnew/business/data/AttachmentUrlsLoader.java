/*
 * Builds the URL link and URL label search fields of a workstream message from its preloaded
 * attachments. collectIds first registers the message ids so their attachments get preloaded.
 * visit then runs one fresh visitor per item over those attachments, where each attachment kind
 * adds a link, a label, both or nothing. set writes the two resulting sets into the Solr document.
 * Items that are not workstream messages, and messages without attachments, get the shared EMPTY
 * value; the loader itself has no fields, so the one INSTANCE can serve every item.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentVisitor;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.PollAttachment;
import de.braretix.onx.workstream.shared.model.attachments.VideoLinkAttachment;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

final class AttachmentUrlsLoader extends AbstractItemBasedSolrDataLoader<UrlLinksAndLabels> {

   static final AttachmentUrlsLoader INSTANCE = new AttachmentUrlsLoader();

   private AttachmentUrlsLoader() {
   }

   /**
    * Collects for one item only, since its builders only grow. Links and labels go into separate
    * sets, so a label's position need not match its link's, and two attachments with the same
    * title give one label.
    */
   private final static class AttachmentSearchIndexingVisitor implements AttachmentVisitor<Attachment> {

      private final SearchPreloadedData _preloadedData;

      /**
       * Guava's ImmutableSet.Builder drops repeated strings and keeps first-insertion order, for
       * both labels and links.
       */
      private final ImmutableSet.Builder<String> _urlLabels = ImmutableSet.builder();

      private final ImmutableSet.Builder<String> _urlLinks = ImmutableSet.builder();

      public AttachmentSearchIndexingVisitor(@Nonnull final SearchPreloadedData preloadedData) {
         _preloadedData = preloadedData;
      }

      @Override
      public ImageAttachment visit(final ImageAttachment attachment) {
         final AlbumImageId id = attachment.getId();
         // An image without an id adds neither link nor label, so its title is not indexed either.
         if (id == null) {
            return attachment;
         }
         // The link is built by the shared InternalLinkService in fragment form, not read from the
         // attachment.
         addLink(_preloadedData.internalLinkService().getImageUrl(id, InternalLinkService.LinkType.FRAGMENT));
         addLabel(attachment.getTitle());
         return attachment;
      }

      @Override
      public LinkAttachment visit(final InternalLinkAttachment linkAttachment) {
         return visitLinkAttachment(linkAttachment);
      }

      @Override
      public LinkAttachment visit(final ExternalLinkAttachment linkAttachment) {
         return visitLinkAttachment(linkAttachment);
      }

      @Override
      public Attachment visit(final MailToLinkAttachment mailToLinkAttachment) {
         return visitLinkAttachment(mailToLinkAttachment);
      }

      @Nonnull
      private LinkAttachment visitLinkAttachment(@Nonnull final LinkAttachment linkAttachment) {
         // Internal, external and mail-to links all land here; title and URL are each checked for
         // blankness on their own, so either may be indexed without the other.
         addLabel(linkAttachment.getRawTitle());
         addLink(linkAttachment.getUrl());
         return linkAttachment;
      }

      @Override
      public VideoLinkAttachment visit(final VideoLinkAttachment videoLinkAttachment) {
         final VideolinkId id = videoLinkAttachment.getId();
         // As with images, a video without an id contributes nothing; its title comes from the
         // attached videolink object, not from the attachment itself.
         if (id != null) {
            addLink(_preloadedData.internalLinkService().getVideoUrl(id, InternalLinkService.LinkType.FRAGMENT));
            addLabel(videoLinkAttachment.getVideolink().getTitle());
         }
         return videoLinkAttachment;
      }

      @Override
      public Attachment visit(final DriveDocumentAttachment attachment) {
         // Unlike images and videos, the document name is indexed even when the id is null and no
         // link can be built.
         addLabel(attachment.getName());
         final DriveDocumentId driveId = attachment.getId();
         if (driveId != null) {
             addLink(_preloadedData.internalLinkService().getDriveDocumentUrl(driveId,
                   InternalLinkService.LinkType.FRAGMENT));
         }
         return attachment;
         
      }

      @Override
      public Attachment visit(final PollAttachment pollAttachment) {
         // Polls add no link or label.
         return pollAttachment;
      }

      /**
       * isNotBlank rejects null, empty and whitespace-only strings, so a missing URL leaves no
       * blank entry in the field.
       */
      private void addLink(final String link) {
         if (StringUtils.isNotBlank(link)) {
            _urlLinks.add(link);
         }
      }

      /**
       * Same rule as addLink, applied to titles and names.
       */
      private void addLabel(@Nullable final String label) {
         if (StringUtils.isNotBlank(label)) {
            _urlLabels.add(label);
         }
      }
   }

   @Override
   public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
      // Registers the workstream message ids so the preload step fetches their attachments into
      // preloadedData._attachments, which visit reads by item id.
      idsCollector._attachmentWorkstreamMessageIds.addAll(ids.workstreamMessageIds());
   }

   @Override
   protected UrlLinksAndLabels visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
      // isEmpty is called on the lookup result directly, so the preloaded data must give an empty
      // collection, not null, for a message without attachments.
      final Collection<Attachment> attachments = preloadedData._attachments.get(item.getId());
      if (attachments.isEmpty()) {
         return UrlLinksAndLabels.EMPTY;
      }
      // A new visitor per item keeps one message's links and labels from leaking into the next.
      final AttachmentSearchIndexingVisitor visitor = new AttachmentSearchIndexingVisitor(preloadedData);
      for (final Attachment attachment : attachments) {
         // The value returned by accept is not kept; the result is read from the visitor's
         // builders once the loop ends.
         attachment.accept(visitor);
      }
      // Links are the first constructor argument and labels the second, matching the field order
      // used in set.
      return new UrlLinksAndLabels(visitor._urlLinks.build(), visitor._urlLabels.build());
   }

   @Override
   protected UrlLinksAndLabels visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
      // Only workstream messages carry attachments here, so all other items get EMPTY.
      return UrlLinksAndLabels.EMPTY;
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final UrlLinksAndLabels value) {
      // Both fields are written on every call, including for EMPTY.
      doc.addField(CommonSearchFields.URL_LINKS, value._urlLinks);
      doc.addField(CommonSearchFields.URL_LABELS, value._urlLabels);
   }
}
