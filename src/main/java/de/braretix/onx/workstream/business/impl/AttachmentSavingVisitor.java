/*
 * Persists each kind of message attachment through its matching service and writes the returned id
 * back into the attachment the caller passed in, so callers get the same objects back, now
 * carrying ids. The constructor fixes the message, uploader, parent item and services for the
 * visitor's whole life; the only state each visit changes is on the attachment it is given. Images
 * go through the album service inside a transaction. Links of every kind go through the link
 * service, video links need a GlobalId parent, drive documents are matched by their temp UUID, and
 * polls pass through unchanged.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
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

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * Saves each new attachment through its service and writes the resulting id back into the same
 * attachment object, which it then returns.
 */
public class AttachmentSavingVisitor implements AttachmentVisitor<Attachment> {
    /**
     * Used only by the video link path, to log an insert failure before rethrowing it.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentSavingVisitor.class);

    private final AlbumService _albumService;
    private final VideolinkService _videolinkService;
    private final LinkService _linkService;
    /**
     * Recorded as the image uploader, the video link author and the drive file uploader.
     */
    private final PersonId _uploader;
    /**
     * Passed to the default album lookup, used as the video link parent (after any start page
     * mapping) and handed to the drive creator.
     */
    private final ItemId _parentId;
    /**
     * Read only by the drive path, which attaches temp files to this message.
     */
    private final WorkstreamMessageId _messageId;
    private final TransactionHelper _transactionHelper;
    private final DriveDocumentAttachmentCreator _driveAttachmentCreator;

    /**
     * Package-private and check-free: it only stores references, so a null parent surfaces later,
     * in the visit that uses it.
     */
    @ParametersAreNonnullByDefault
    AttachmentSavingVisitor(final WorkstreamMessageId messageId, final AlbumService albumService, final VideolinkService videolinkService,
        final LinkService linkService, final PersonId uploader, @Nullable final ItemId parentId, final TransactionHelper transactionHelper,
        final DriveDocumentAttachmentCreator driveAttachmentCreator) {
        _albumService = albumService;
        _videolinkService = videolinkService;
        _linkService = linkService;
        _uploader = uploader;
        // May be null; the video link path then throws, since null is not a GlobalId.
        _parentId = parentId;
        _messageId = messageId;
        _transactionHelper = transactionHelper;
        _driveAttachmentCreator = driveAttachmentCreator;
    }

    @Override
    public ImageAttachment visit(final ImageAttachment attachment) {
        // Default album lookup or creation and the image insert run in one transaction. The
        // checked InvalidIDException is rethrown as InvalidIdServiceException so it can leave the
        // callback.
        return _transactionHelper.doInTransaction((final TransactionStatus status) -> {
            try {
                // The image goes into the parent's default album, which is created on first use,
                // so the album and the image are committed or rolled back together.
                final AlbumId albumId = _albumService.getOrCreateDefaultAlbum(_parentId).getId();
                // Sets the id on the caller's object, then returns that same instance from the
                // transaction callback.
                attachment.setId(_albumService.insertDBImage(albumId, "", attachment.getUrl(), _uploader, false));
                return attachment;
            } catch (final InvalidIDException e) {
                throw new InvalidIdServiceException(e.getMessage());
            }
        });
    }

    @Override
    public InternalLinkAttachment visit(final InternalLinkAttachment linkAttachment) {
        return visitLinkAttachment(linkAttachment);
    }

    @Override
    public ExternalLinkAttachment visit(final ExternalLinkAttachment linkAttachment) {
        return visitLinkAttachment(linkAttachment);
    }

    @Override
    public MailToLinkAttachment visit(final MailToLinkAttachment mailToLinkAttachment) {
        return visitLinkAttachment(mailToLinkAttachment);
    }

    /**
     * The type parameter keeps the concrete link subtype, so the internal, external and mail-to
     * visits each return their own type without a cast. All three store only the URL and raw
     * title.
     */
    @Nonnull
    private <L extends LinkAttachment> L visitLinkAttachment(@Nonnull final L link) {
        link.setId(_linkService.saveLink(link.getUrl(), link.getRawTitle()));
        return link;
    }

    @Override
    public VideoLinkAttachment visit(final VideoLinkAttachment videoLinkAttachment) {
        // A start page parent is replaced by its person's profile id; any other parent is used as
        // is and must be a GlobalId.
        final ItemId parentId =
                _parentId instanceof StartpageId ? ((StartpageId) _parentId).asPersonId().asProfileId() : _parentId;
        // A null parent also fails this instanceof test, so it ends here with the same exception
        // and message.
        if (!(parentId instanceof GlobalId)) {
            throw new UnsupportedOperationException("videolinks have to be attached to global ids: " + parentId);
        }

        // A new record is built from the attachment's title and URL, so any id already on the
        // nested video link is not carried into the insert.
        final DBVideolink link = new DBVideolink();
        link.setParentId((GlobalId) parentId);
        link.setTitle(videoLinkAttachment.getVideolink().getTitle());
        link.setUrl(videoLinkAttachment.getVideolink().getUrl());
        link.setAuthorId(_uploader);

        // An insert failure is logged and rethrown as InvalidIdServiceException.
        try {
            final VideolinkId id = _videolinkService.insertVideolink(link, false, true);
            // The id goes onto the nested video link object, not onto the attachment itself; the
            // attachment is still the value returned.
            videoLinkAttachment.getVideolink().setId(id);
        } catch (final InvalidIDException e) {
            AttachmentSavingVisitor.LOGGER.error("could not save video link attachment", e);
            throw new InvalidIdServiceException(e.getMessage());
        }
        return videoLinkAttachment;
    }

    @Override
    public DriveDocumentAttachment visit(final DriveDocumentAttachment driveAttachment) {
        // An attachment without tempId must already have an id; with neither, it is rejected.
        final DriveTempId tempId = driveAttachment.getTempId();
        // For example, an attachment with no tempId and an existing id is returned untouched,
        // while one with no tempId and no id throws.
        if (tempId == null) {
            if (driveAttachment.getId() != null) {
                // attachment is already saved, not created
                return driveAttachment;
            }
            throw new IllegalArgumentException("missing tempId for drive attachment");
        }
        final UUID tempUUID = tempId.getUUID();
        // Attaches this single temp file; if the creator returns no id for it, the attachment is
        // returned without one.
        final ImmutableMap<UUID, DriveDocumentId> resultMap = _driveAttachmentCreator
                .attachTempFilesToWorkstreamItem(ImmutableSet.of(tempUUID), _messageId, _uploader, _parentId);
        // A one-element set is sent, so the map holds at most the entry for this UUID. A missing
        // key yields null, which leaves the attachment's id as it was.
        final DriveDocumentId driveDocumentId = resultMap.get(tempUUID);
        if (driveDocumentId != null) {
            driveAttachment.setId(driveDocumentId);
        }
        return driveAttachment;
    }

    @Override
    public Attachment visit(final PollAttachment pollAttachment) {
        // nothing to save for polls
        return pollAttachment;
    }
}
