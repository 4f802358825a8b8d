/*
 * Spring service that turns a mixed collection of item ids into Attachment objects keyed by id.
 * loadAttachments fetches like and comment counts once for all ids. It then picks out album image,
 * videolink, link and drive document ids, and poll ids when the setting allows. Each group goes to
 * its own loader, which batch-fetches the backing objects and builds attachments carrying the
 * shared counts. The per-type maps are merged into one ImmutableMap, so ids of other types, or ids
 * whose objects are not found, are absent from the result.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;
import de.braretix.onx.linkinfo.shared.model.LinkType;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.Videolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.PollAttachment;
import de.braretix.onx.workstream.shared.model.attachments.VideoLinkAttachment;
import de.braretix.polls.PollService;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.pollid.PollId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("attachmentCreatorService")
public class AttachmentCreatorService {
    @Autowired
    private VideolinkService _videolinkService;
    @Autowired
    private AlbumService _albumService;
    @Autowired
    private Settings _settings;
    @Autowired
    private LikeService _likeService;
    @Autowired
    private CommentsService _commentsService;
    @Autowired
    private LinkService _linkService;
    @Autowired
    private PollService _pollService;
    @Autowired
    private DriveDocumentItemHandler _driveDocumentItemHandler;

    /**
     * The URL is read at each get() instead of in the field initializer, because field
     * initializers run before _settings is injected and would see null.
     */
    private final Supplier<String> _faviconSupplier = new Supplier<String>() {
        @Override
        public String get() {
            return _settings.getFavIconUrl();
        }
    };

    /**
     * attachmentIds is traversed several times by the copies and filters below, so it has to be
     * re-iterable. The result map can be smaller than the input, never larger per type.
     */
    @Nonnull
    public ImmutableMap<ItemId, Attachment> loadAttachments(
	    @Nonnull final AuthorizationCheckContextWithLocale authCtx,
	    @Nonnull final Iterable<ItemId> attachmentIds) {

	// Both count maps cover all attachment types at once and are passed to each loader. Only the
	// like lookup receives the authorization context.
	final Map<ItemId, Integer> likeCount = _likeService.getLikeCount(ImmutableSet.copyOf(attachmentIds), authCtx);
	final Map<ItemId, Integer> commentCount =
		_commentsService.getCommentsCounts(ImmutableSet.copyOf(attachmentIds));
	final ImmutableMap.Builder<ItemId, Attachment> attachmentBuilder = ImmutableMap.builder();

	attachmentBuilder.putAll(
		loadImageAttachments(Iterables.filter(attachmentIds, AlbumImageId.class), likeCount, commentCount));
	attachmentBuilder.putAll(loadVideoAttachments(authCtx, //
		Iterables.filter(attachmentIds, VideolinkId.class), likeCount, commentCount));
	// toSet removes repeated link and drive ids before loading. Image and video ids pass through
	// lazy filtered views instead.
	attachmentBuilder
		.putAll(loadLinkAttachments(FluentIterable.from(attachmentIds).filter(LinkId.class).toSet()));
	attachmentBuilder.putAll(loadDriveAttachments(
		FluentIterable.from(attachmentIds).filter(DriveDocumentId.class).toSet(), likeCount, commentCount));

	// Poll ids are ignored entirely while quick polls are disabled, and the loader is skipped when
	// none are present.
	if (_settings.isQuickPollsEnabled()) {
	    final ImmutableSet<PollId> pollIds = FluentIterable.from(attachmentIds).filter(PollId.class).toSet();

	    if (!pollIds.isEmpty()) {
            attachmentBuilder.putAll(loadPollAttachment(pollIds));
	    }
	}

	return attachmentBuilder.build();
    }

    /**
     * Each poll is fetched with its own service call. Polls that come back null are left out, and
     * entries are keyed by the poll's own id.
     */
    private Map<PollId, PollAttachment> loadPollAttachment(@Nonnull final ImmutableSet<PollId> pollIds) {
        final ImmutableMap.Builder<PollId, PollAttachment> attachmentBuilder = ImmutableMap.builder();
        pollIds.forEach(pollId -> {
	    final Poll poll = _pollService.getPoll(pollId);
	    if (poll != null) {
	        attachmentBuilder.put(poll.getId(), new PollAttachment(poll));
	    }
	});

        return attachmentBuilder.build();
    }

    @Nonnull
    private Map<DriveDocumentId, DriveDocumentAttachment> loadDriveAttachments(
	    @Nonnull final ImmutableSet<DriveDocumentId> driveDocumentIds,
	    @Nonnull final Map<ItemId, Integer> likeCountMap, @Nonnull final Map<ItemId, Integer> commentCountMap) {

	final Map<DriveDocumentId, DriveDocumentItem> itemsById = _driveDocumentItemHandler.getByIds(driveDocumentIds);

	final ImmutableMap.Builder<DriveDocumentId, DriveDocumentAttachment> attachmentBuilder = ImmutableMap.builder();

	// Only documents returned by getByIds become attachments. A document whose id has no entry in
	// a count map gets 0 for that count.
	for (final Map.Entry<DriveDocumentId, DriveDocumentItem> entry : itemsById.entrySet()) {
	    final DriveDocumentItem item = entry.getValue();
	    final int likeCount = getCountFromMap(likeCountMap, item.getId(), 0);
	    final int commentCount = getCountFromMap(commentCountMap, item.getId(), 0);

	    attachmentBuilder.put(entry.getKey(), new DriveDocumentAttachment(item.getId(), item.getName(),
		    item.getFileSize(), item.getMimeType(), likeCount, commentCount));
	}
	return attachmentBuilder.build();
    }

    @Nonnull
    private Map<LinkId, LinkAttachment> loadLinkAttachments(@Nonnull final Set<LinkId> linkIds) {
	final Map<LinkId, LinkModel> linkMap = _linkService.getByIds(linkIds);
	FluentIterable.from(linkMap.values()).transform(LinkModel.TO_URL).filter(LinkType.EXTERNAL).toSet();

	// transformValues returns a lazy view that converts on each read. putAll in loadAttachments
	// reads each entry once to copy it.
	return Maps.transformValues(linkMap, new LinkAttachmentConverter());
    }

    @Nonnull
    private ImmutableMap<AlbumImageId, Attachment> loadImageAttachments(
	    @Nonnull final Iterable<AlbumImageId> albumImageIds, //
	    @Nonnull final Map<ItemId, Integer> likeCountMap, //
	    @Nonnull final Map<ItemId, Integer> commentCountMap) {

	final ImmutableMap.Builder<AlbumImageId, Attachment> mapBuilder = ImmutableMap.builder();
	// With no image ids, the album service is not called at all.
	if (!Iterables.isEmpty(albumImageIds)) {

	    final Map<AlbumImageId, DBAlbumImage> imageMap =
		    _albumService.getDBImagesByIds(ImmutableSet.copyOf(albumImageIds));

	    // The loop follows the requested ids, not the fetched map. A repeated AlbumImageId would
	    // be put twice, and ImmutableMap.Builder.build rejects duplicate keys with an exception.
	    for (final AlbumImageId albumImageId : albumImageIds) {
		final DBAlbumImage image = imageMap.get(albumImageId);
		if (image != null) {
		    final int likeCount = getCountFromMap(likeCountMap, image.getId(), 0);
		    final int commentCount = getCountFromMap(commentCountMap, image.getId(), 0);

		    mapBuilder.put(image.getId(),
			    new ImageAttachment(image.getId(), image.getFilename(), image.getTitle(), likeCount,
				    commentCount));
		}
	    }
	}
	return mapBuilder.build();
    }

    @Nonnull
    private ImmutableMap<VideolinkId, Attachment> loadVideoAttachments(
	    @Nonnull final AuthorizationCheckContextWithLocale authCtx, //
	    @Nonnull final Iterable<VideolinkId> videoLinkIds, //
	    @Nonnull final Map<ItemId, Integer> likeCountMap, //
	    @Nonnull final Map<ItemId, Integer> commentCountMap) {

	final ImmutableMap.Builder<VideolinkId, Attachment> mapBuilder = ImmutableMap.builder();

	// Unlike the image loader, the service is called even for an empty id set. Null values in the
	// returned map are skipped below.
	final Map<VideolinkId, Videolink> dbMap =
		_videolinkService.getVideolinksByIds(ImmutableSet.copyOf(videoLinkIds), authCtx);

	for (final Videolink link : dbMap.values()) {
	    if (link != null) {
		final int likeCount = getCountFromMap(likeCountMap, link.getId(), 0);
		final int commentCount = getCountFromMap(commentCountMap, link.getId(), 0);

		mapBuilder.put(link.getId(), new VideoLinkAttachment(link, likeCount, commentCount));
	    }
	}

	return mapBuilder.build();
    }

    /**
     * A missing key yields defaultValue. For example, an id absent from countMap with default 0
     * returns 0, while an entry of 5 returns 5.
     */
    private static int getCountFromMap(@Nonnull final Map<? extends ItemId, Integer> countMap,
	    @Nonnull final ItemId keyId, final int defaultValue) {
        final Integer count = countMap.get(keyId);
        return count != null ? count.intValue() : defaultValue;
    }
}
