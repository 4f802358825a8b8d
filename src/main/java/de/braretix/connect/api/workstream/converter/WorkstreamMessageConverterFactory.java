/*
 * Converts internal workstream messages into their API model counterparts. Callers first call
 * converter(...) with lookup maps keyed by item id: likes, total comment counts, optional comment
 * lists and scheduled publish dates. The returned WorkstreamMessageConverter is used as a
 * Function. Its apply hands itself to the message's accept, so the concrete message type picks the
 * matching visit method. Each visit method builds the shared WorkstreamMessageCommonData through
 * convertBasicWorkstreamMessage and pairs it with data specific to that type. Only microblog
 * postings read the lookup maps, and album-image messages load the image through AlbumService to
 * build download URLs.
 */
package de.braretix.connect.api.workstream.converter;

import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.comment.converter.CommentConverterFactory;
import de.braretix.connect.api.comment.model.Comment;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.api.connect.person.converter.PersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.workstream.model.WorkstreamAlbumCreated;
import de.braretix.connect.api.workstream.model.WorkstreamAlbumImageGeneric;
import de.braretix.connect.api.workstream.model.WorkstreamAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamDriveDocumentComment;
import de.braretix.connect.api.workstream.model.WorkstreamDriveDocumentNewVersion;
import de.braretix.connect.api.workstream.model.WorkstreamEntityGeneric;
import de.braretix.connect.api.workstream.model.WorkstreamEntityParentsChanged;
import de.braretix.connect.api.workstream.model.WorkstreamEntityVersionPublished;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.connect.api.workstream.model.WorkstreamMicroblogMessage;
import de.braretix.connect.api.workstream.model.WorkstreamSurveyPublished;
import de.braretix.connect.api.workstream.model.WorkstreamVideolinkGeneric;
import de.braretix.connect.api.workstream.model.WorkstreamWikiVersionCreated;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring manages this bean and injects the services below. The inner converter is a non-static
 * class, so it reaches these services through the enclosing factory instance.
 */
@Component
public class WorkstreamMessageConverterFactory {

  @Autowired
  private WorkstreamAttachmentConverterFactory _workstreamAttachmentConverterFactory;

  @Autowired
  private CommentConverterFactory _commentConverterFactory;

  @Autowired
  private LikeConverterFactory _likeConverterFactory;

  @Autowired
  private UrlService _urlService;

  @Autowired
  private AlbumService _albumService;

  @Autowired
  private PersonConverterFactory _personConverterFactory;

  /**
   * Serves one batch of messages: the maps given at creation are read for every message it
   * converts. It is both a Function and a MessageVisitor, and apply links the two.
   */
  @ParametersAreNonnullByDefault
  public final class WorkstreamMessageConverter
      implements Function<WorkstreamMessage, de.braretix.connect.api.workstream.model.WorkstreamMessage>,
      MessageVisitor<de.braretix.connect.api.workstream.model.WorkstreamMessage> {

    /**
     * Keyed by item id and read only through get. Message ids are looked up here, and the map is
     * also passed to the comment converter, so likes on comments come from the same map.
     */
    private final Map<? extends ItemId, LikeStatus> _likes;

    private final Map<ItemId, Integer> _totalCommentCounts;

    /**
     * May be null. In that case microblog postings get an empty comment list, but their total
     * count still comes from _totalCommentCounts.
     */
    private final Map<ItemId, ListAndCount<GenericComment>> _comments;

    /**
     * A message with no entry here gets a null scheduled publish date.
     */
    private final Map<? extends ItemId, Date> _scheduledPublishDates;

    private final Function<LikeStatus, Like> _likeConverter;

    /**
     * Whitelist from internal permissions to API actions. Any permission that is not a key is
     * dropped in convertMayPermissions.
     */
    private final ImmutableMap<Action, de.braretix.connect.api.common.model.Action> _supportedPermissions;

    private WorkstreamMessageConverter(Map<? extends ItemId, LikeStatus> likes,
        Map<ItemId, Integer> totalCommentCounts,
        @Nullable Map<ItemId, ListAndCount<GenericComment>> comments,
        Map<? extends ItemId, Date> scheduledPublishDates) {
      _likes = likes;
      _totalCommentCounts = totalCommentCounts;
      _comments = comments;
      _scheduledPublishDates = scheduledPublishDates;
      // Needs the injected factory of the enclosing instance, which is why converters are built
      // only through converter(...). The like converter is fetched once here and reused for every
      // message.
      _likeConverter = _likeConverterFactory.converter();
      _supportedPermissions = ImmutableMap.of(
              StaticAction.WORKSTREAM_DELETE, ResourceAction.DELETE,
              StaticAction.WORKSTREAM_EDIT, ResourceAction.EDIT,
              StaticAction.WORKSTREAM_PIN, ResourceAction.PIN,
              StaticAction.COMMENT_CREATE, ResourceAction.COMMENT
      );
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage apply(@Nullable WorkstreamMessage input) {
      // A null input gives a null result instead of an exception.
      if (input == null) {
        return null;
      }

      // Double dispatch: the message's accept calls the visit method for its own type, which
      // returns the converted message.
      return input.accept(this);
    }

    /**
     * Gathers the fields every visit method needs. Published and pin dates go through
     * convertToDateTime and may become null. The modify date is wrapped directly, since the result
     * treats it as non-null.
     */
    @Nonnull
    private WorkstreamMessageCommonData convertBasicWorkstreamMessage(WorkstreamMessage workstreamMessage) {
      final Person author = convertAuthor(workstreamMessage);
      final Person pinAuthor = convertPinAuthor(workstreamMessage);

      final ImmutableSet<de.braretix.connect.api.common.model.Action> may = convertMayPermissions(workstreamMessage);
      final WorkstreamMessageVisibility visibility = convertIsPubliclyVisible(workstreamMessage);

      return new WorkstreamMessageCommonData(
          workstreamMessage.getId(),
          workstreamMessage.getOriginId(),
          workstreamMessage.getOriginName(),
          convertToDateTime(workstreamMessage.getPublishedAt()),
          new DateTime(workstreamMessage.getModifiedAt()),
          author,
          may,
          workstreamMessage.isPinned(),
          pinAuthor,
          convertToDateTime(workstreamMessage.getPinDate()),
          visibility);
    }

    @CheckForNull
    private DateTime convertToDateTime(@Nullable Date date) {
      if (date == null) {
        return null;
      }

      return new DateTime(date);
    }

    @Nonnull
    private Person convertAuthor(WorkstreamMessage message) {
      return _personConverterFactory.convert(message.getAuthor());
    }

    @Nonnull
    private ImmutableSet<de.braretix.connect.api.common.model.Action> convertMayPermissions(WorkstreamMessage workstreamMessage) {
      ImmutableSet<Action> mayPermissions = workstreamMessage.getMay();
      // A message without a permission set gets an empty set instead of null.
      if (mayPermissions == null) {
        return ImmutableSet.of();
      }
      return mayPermissions
              .stream()
              .map(_supportedPermissions::get)
              .filter(Objects::nonNull)
              .collect(ImmutableSet.toImmutableSet());
    }

    @Nonnull
    private WorkstreamMessageVisibility convertIsPubliclyVisible(WorkstreamMessage workstreamMessage) {
      Boolean isPubliclyVisible = workstreamMessage.isPubliclyVisible();
      if (isPubliclyVisible == null) {
        return WorkstreamMessageVisibility.UNDEFINED;
      }
      return isPubliclyVisible ? WorkstreamMessageVisibility.PUBLIC : WorkstreamMessageVisibility.RESTRICTED;
    }

    @CheckForNull
    private Person convertPinAuthor(WorkstreamMessage workstreamMessage) {
      PersonTeaserModel pinAuthor = workstreamMessage.getPinAuthor();
      // No pin author gives null, whatever isPinned reports.
      if (pinAuthor == null) {
        return null;
      }

      return _personConverterFactory.converter().apply(pinAuthor);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityCreated(EntityCreated message) {
      final WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
      final EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(),
          message.getEntityName(), WorkstreamMessageType.ENTITY_CREATED);
      return new WorkstreamEntityGeneric(messageData, entityGenericData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityNewMembership(
        EntityNewMembership message) {
      final WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
      final EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(),
          message.getEntityName(), WorkstreamMessageType.ENTITY_NEW_MEMBERSHIP);
      return new WorkstreamEntityGeneric(messageData, entityGenericData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitMicroblogPosting(
        MicroblogPosting message) {
      final List<WorkstreamAttachment> attachments = convertAttachments(message.getAttachments());
      final ListSection<Comment> comments = getComments(message);
      final Like likes = findLikeByMessage(message);
      final WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
      // get returns null for a message with no scheduled entry, and convertToDateTime passes that
      // null through.
      final DateTime scheduledPublishDate = convertToDateTime(_scheduledPublishDates.get(message.getId()));
      final MicroblogPostingData microblogMessageData = new MicroblogPostingData(
          message.getTitle(),
          message.getText(),
          message.getQuillDelta(),
          attachments, likes, comments,
          scheduledPublishDate,
          convertToDateTime(message.getEditedAt()));
      return new WorkstreamMicroblogMessage(messageData, microblogMessageData);
    }

    @Nonnull
    private ListSection<Comment> getComments(MicroblogPosting message) {
      // The map value may be null for a message missing from the counts map. Numbers.intValue
      // turns it into the int total.
      final int totalCommentCount = Numbers.intValue(_totalCommentCounts.get(message.getId()));
      final List<Comment> comments = convertComments(message.getId());
      return new ListSection<>(comments, totalCommentCount);
    }

    @Nonnull
    private List<Comment> convertComments(WorkstreamMessageId workstreamMessageId) {
      if (_comments == null) {
        return ImmutableList.of();
      }

      final ListAndCount<GenericComment> genericComments = _comments.get(workstreamMessageId);
      // A comment converter is built from _likes on each call, and a message with no map entry
      // gets an empty list.
      return genericComments == null ? ImmutableList.of() : genericComments.stream()
          .map(_commentConverterFactory.converter(_likes))
          .collect(Collectors.toList());
    }

    @Nonnull
    private Like findLikeByMessage(WorkstreamMessage message) {
      LikeStatus likeStatus = _likes.get(message.getId());
      if (likeStatus == null) {
        return Like.EMPTY;
      }
      return _likeConverter.apply(likeStatus);
    }

    @Nonnull
    private ImmutableList<WorkstreamAttachment> convertAttachments(ImmutableList<? extends Attachment> attachments) {
      final WorkstreamAttachmentConverterFactory.WorkstreamAttachmentConverter converter = _workstreamAttachmentConverterFactory.converter();
      final ImmutableList.Builder<WorkstreamAttachment> attachmentBuilder = ImmutableList.builder();
      for (final Attachment attachment : attachments) {
        final Optional<? extends WorkstreamAttachment> workstreamAttachment = attachment.accept(converter);
        workstreamAttachment.ifPresent(attachmentBuilder::add);
      }

      return attachmentBuilder.build();
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitAlbumCreated(AlbumCreated message) {
      final AlbumCreatedData albumCreatedData = new AlbumCreatedData(message.getAlbumId(), message.getAlbumTitle());
      return new WorkstreamAlbumCreated(convertBasicWorkstreamMessage(message), albumCreatedData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitAlbumImageCreated(
        AlbumImageCreated message) {
      DBAlbumImage image = _albumService.getDBImageById(message.getImageId());
      String imageUrl = getUrlForImage(image);
      String imageUrlPattern = getUrlPatternForImage(image);
      final AlbumImageGenericData albumImageGenericData = new AlbumImageGenericData(message.getAlbumId(),
          message.getAlbumName(), message.getImageId(), imageUrl, imageUrlPattern, message.getImageName(),
          WorkstreamMessageType.ALBUM_IMAGE_CREATED);
      return new WorkstreamAlbumImageGeneric(convertBasicWorkstreamMessage(message), albumImageGenericData);
    }

    @CheckForNull
    private String getImageFilename(@Nullable DBAlbumImage image) {
      if (image == null) {
        return null;
      }
      String filename = image.getFilename();
      if (StringUtil.isBlank(filename)) {
        return null;
      }
      return filename;
    }

    @CheckForNull
    private String getUrlForImage(@Nullable DBAlbumImage image) {
      String filename = getImageFilename(image);
      if (filename == null) {
        return null;
      }
      return _urlService.getImageDownloadUrl(filename, ImageType.MDL_ALBUM_IMAGE);
    }

    @CheckForNull
    private String getUrlPatternForImage(@Nullable DBAlbumImage image) {
      String filename = getImageFilename(image);
      if (filename == null) {
        return null;
      }
      return _urlService.getImageDownloadUrlPattern(filename, ImageType.MDL_ALBUM_IMAGE);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitWikiVersionCreated(
        WikiVersionCreated message) {
      final WikiVersionCreatedData versionCreatedData = new WikiVersionCreatedData(
          message.getEntityType().getName(), message.getEntityName(), message.getVersion());
      return new WorkstreamWikiVersionCreated(convertBasicWorkstreamMessage(message), versionCreatedData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitDriveDocumentNewVersion(
        DriveDocumentNewVersion message) {
      final DriveDocumentNewVersionData documentNewVersionData = new DriveDocumentNewVersionData(
          message.getDocumentId(), message.getVersion(), message.getDocumentName());
      return new WorkstreamDriveDocumentNewVersion(convertBasicWorkstreamMessage(message), documentNewVersionData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitDriveDocumentComment(
        DriveDocumentComment message) {
      final DriveDocumentCommentData documentCommentData = new DriveDocumentCommentData(message.getDocumentId(),
          message.getDocumentName());
      return new WorkstreamDriveDocumentComment(convertBasicWorkstreamMessage(message), documentCommentData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitVideolinkCreated(VideolinkCreated message) {
      final VideoLinkGenericData videoLinkData = new VideoLinkGenericData(message.getVideolinkId(),
          message.getVideoTitle(), WorkstreamMessageType.VIDEOLINK_CREATED);
      return new WorkstreamVideolinkGeneric(convertBasicWorkstreamMessage(message), videoLinkData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitVideolinkCommented(
        VideolinkCommented message) {
      final VideoLinkGenericData videoLinkData = new VideoLinkGenericData(message.getVideolinkId(),
          message.getVideoTitle(), WorkstreamMessageType.VIDEOLINK_COMMENTED);
      return new WorkstreamVideolinkGeneric(convertBasicWorkstreamMessage(message), videoLinkData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitImageCommented(ImageCommented message) {
      final DBAlbumImage image = _albumService.getDBImageById(message.getImageId());
      String imageUrl = getUrlForImage(image);
      String imageUrlPattern = getUrlPatternForImage(image);
      final AlbumImageGenericData albumImageGenericData = new AlbumImageGenericData(message.getAlbumId(),
          message.getAlbumName(), message.getImageId(), imageUrl, imageUrlPattern, message.getImageName(),
          WorkstreamMessageType.ALBUM_IMAGE_COMMENTED);
      return new WorkstreamAlbumImageGeneric(convertBasicWorkstreamMessage(message), albumImageGenericData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityDescriptionUpdated(
        EntityDescriptionUpdated message) {
      final WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
      final EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(),
          message.getEntityName(), WorkstreamMessageType.ENTITY_DESCRIPTION_UPDATED);
      return new WorkstreamEntityGeneric(messageData, entityGenericData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityVersionPublished(
        EntityVersionPublished message) {
      final EntityVersionPublishedData entityVersionPublishedData = new EntityVersionPublishedData(
          message.getEntityType().getName(), message.getEntityName(), message.getVersionString(),
          message.getVersion().getChangeMessage());
      return new WorkstreamEntityVersionPublished(convertBasicWorkstreamMessage(message),
          entityVersionPublishedData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visit(EntityParentsChanged message) {
      final EntityParentsChangedData entityParentsChangedData = new EntityParentsChangedData(
          message.getEntityType().getName(), message.getEntityName(), message.getNewParents());
      return new WorkstreamEntityParentsChanged(convertBasicWorkstreamMessage(message), entityParentsChangedData);
    }

    @Override
    public de.braretix.connect.api.workstream.model.WorkstreamMessage visitSurveyPublished(SurveyPublished message) {
      final SurveyPublishedData surveyPublishedData = new SurveyPublishedData(message.getSurveyId(),
          message.getSurveyTitle());
      return new WorkstreamSurveyPublished(convertBasicWorkstreamMessage(message), surveyPublishedData);
    }
  }

  @Nonnull
  public WorkstreamMessageConverter converter(@Nonnull Map<? extends ItemId, LikeStatus> likes,
      @Nonnull Map<ItemId, Integer> commentCounts,
      @Nullable Map<ItemId, ListAndCount<GenericComment>> comments,
      @Nonnull Map<? extends ItemId, Date> scheduledPublishDates) {
    return new WorkstreamMessageConverter(likes, commentCounts, comments, scheduledPublishDates);
  }
}
