/*
 * Maps each workstream message type to the handler bean that processes messages of that type, by
 * double dispatch. getHandler passes this service to the type's accept method, and the type calls
 * back one visit method whose return value becomes the result. Fifteen of the visit methods each
 * return one Spring-injected handler field. visitUnsupportedType returns a shared no-op handler
 * instead: it reports no attributes to delete, converts no messages and keeps messages that have
 * no attachments. Nothing here changes after injection, so every call with the same type yields
 * the same handler instance.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.business.AlbumCreatedStreamHandler;
import de.braretix.onx.album.business.AlbumImageCreatedStreamHandler;
import de.braretix.onx.album.business.ImageCommentedStreamHandler;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentCommentStreamHandler;
import de.braretix.onx.container.business.DriveDocumentNewVersionStreamHandler;
import de.braretix.onx.container.business.EntityCreatedStreamHandler;
import de.braretix.onx.container.business.EntityDescriptionUpdatedHandler;
import de.braretix.onx.container.business.EntityNewMembershipHandler;
import de.braretix.onx.container.business.EntityParentsChangedStreamHandler;
import de.braretix.onx.container.business.EntityVersionPublishedStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.business.SurveyPublishedStreamHandler;
import de.braretix.onx.videolink.business.VideolinkCommentedStreamHandler;
import de.braretix.onx.videolink.business.VideolinkCreatedStreamHandler;
import de.braretix.onx.wikieditor.business.WikiNewVersionStreamHandler;
import de.braretix.onx.workstream.business.MicroblogPostingHandler;
import de.braretix.onx.workstream.business.WorkstreamHandlerForTypeService;
import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Picks the handler bean for a message type by letting the type call back the matching visit
 * method. Each visit method returns the autowired handler for that type.
 */
@Service("workstreamHandlerForTypeService")
public class WorkstreamHandlerForTypeServiceImpl implements WorkstreamHandlerForTypeService {

  /**
   * Shared fallback handler for types the visitor maps to visitUnsupportedType. It keeps no state,
   * so one static instance serves all callers.
   */
  private static final WorkstreamMessageHandler<WorkstreamMessage> UNSUPPORTED_TYPE_HANDLER = new WorkstreamMessageHandler<WorkstreamMessage>() {
    // The item ids are never read, so an empty set, a large set or one with unknown ids all give
    // the same empty multimap.
    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> itemIds) {
      // No attributes are reported, so no messages of an unsupported type are found for deletion
      // through attributes.
      return ImmutableSetMultimap.of();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
      // Returning true keeps messages of an unsupported type even after their last attachment is
      // detached.
      return true;
    }

    // None of the four arguments is read, so the person teasers, permissions and authorization
    // context passed in have no effect, and the messages are not iterated at all.
    @Override
    public ImmutableMap<WorkstreamMessageId, WorkstreamMessage> convert(Iterable<DBWorkstreamMessage> messages,
                                                                        Map<PersonId, PersonTeaserModel> personTeasers,
                                                                        ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
                                                                        AuthorizationCheckContextWithLocale authorizationContext) {
      // Always an empty map, so callers get no converted message for any input of an unsupported
      // type.
      return ImmutableMap.<WorkstreamMessageId, WorkstreamMessage>of();
    }
  };
  /**
   * Each field below is filled by Spring field injection and read by exactly one visit method,
   * which returns it unchanged; no other code in this class touches these fields.
   */
  @Autowired
  private AlbumCreatedStreamHandler _albumCreatedStreamHandler;
  @Autowired
  private AlbumImageCreatedStreamHandler _albumImageCreatedStreamHandler;
  @Autowired
  private EntityCreatedStreamHandler _entityCreatedStreamHandler;
  @Autowired
  private EntityNewMembershipHandler _entityNewMembershipHandler;
  @Autowired
  private ImageCommentedStreamHandler _imageCommentedStreamHandler;
  @Autowired
  private MicroblogPostingHandler _microblogPostingHandler;
  @Autowired
  private VideolinkCommentedStreamHandler _videolinkCommentedStreamHandler;
  @Autowired
  private VideolinkCreatedStreamHandler _videolinkCreatedStreamHandler;
  @Autowired
  private WikiNewVersionStreamHandler _wikiNewVersionStreamHandler;
  @Autowired
  private EntityDescriptionUpdatedHandler _entityDescriptionUpdatedHandler;
  @Autowired
  private EntityVersionPublishedStreamHandler _entityVersionPublishedHandler;
  @Autowired
  private EntityParentsChangedStreamHandler _entityParentsChangedHandler;
  @Autowired
  private SurveyPublishedStreamHandler _surveyPublishedStreamHandler;
  @Autowired
  private DriveDocumentNewVersionStreamHandler _driveDocumentNewVersionStreamHandler;
  @Autowired
  private DriveDocumentCommentStreamHandler _driveDocumentCommentStreamHandler;

  /**
   * The result depends only on the type. Unsupported types get UNSUPPORTED_TYPE_HANDLER, not null.
   */
  @Override
  public WorkstreamMessageHandler<?> getHandler(WorkstreamMessageType type) {
    // accept is called directly on the argument, so a null type fails here with a
    // NullPointerException rather than reaching the unsupported-type fallback.
    return type.accept(this);
  }

  @Override
  public AlbumCreatedStreamHandler visitAlbumCreated() {
    return _albumCreatedStreamHandler;
  }

  /**
   * Commented album images are served by the ImageCommentedStreamHandler field; there is no
   * separate album-specific comment handler in this class.
   */
  @Override
  public ImageCommentedStreamHandler visitAlbumImageCommented() {
    return _imageCommentedStreamHandler;
  }

  @Override
  public AlbumImageCreatedStreamHandler visitAlbumImageCreated() {
    return _albumImageCreatedStreamHandler;
  }

  /**
   * Drive documents have two separate handlers: this method serves new versions, and
   * visitDriveDocumentComment serves comments.
   */
  @Override
  public DriveDocumentNewVersionStreamHandler visitDriveDocumentNewVersion() {
    return _driveDocumentNewVersionStreamHandler;
  }

  /**
   * This method is declared with the wildcard handler type, while most visit methods name the
   * concrete handler class. Callers see only WorkstreamMessageHandler<?> through getHandler either
   * way, so the narrower return types matter only to code that calls the visit methods directly.
   */
  @Override
  public WorkstreamMessageHandler<?> visitDriveDocumentComment() {
    return _driveDocumentCommentStreamHandler;
  }

  @Override
  public EntityCreatedStreamHandler visitEntityCreated() {
    return _entityCreatedStreamHandler;
  }

  @Override
  public EntityNewMembershipHandler visitEntityNewMembership() {
    return _entityNewMembershipHandler;
  }

  @Override
  public MicroblogPostingHandler visitMicroblogPosting() {
    return _microblogPostingHandler;
  }

  @Override
  public VideolinkCommentedStreamHandler visitVideolinkCommented() {
    return _videolinkCommentedStreamHandler;
  }

  @Override
  public VideolinkCreatedStreamHandler visitVideolinkCreated() {
    return _videolinkCreatedStreamHandler;
  }

  @Override
  public WikiNewVersionStreamHandler visitWikiVersionCreated() {
    return _wikiNewVersionStreamHandler;
  }

  /**
   * Four entity events, namely description updates, published versions, parent changes and new
   * memberships, each map to their own handler field rather than to one shared entity handler.
   */
  @Override
  public EntityDescriptionUpdatedHandler visitEntityDescriptionUpdated() {
    return _entityDescriptionUpdatedHandler;
  }

  @Override
  public EntityVersionPublishedStreamHandler visitEntityVersionPublished() {
    return _entityVersionPublishedHandler;
  }

  @Override
  public EntityParentsChangedStreamHandler visitEntityParentsChanged() {
    return _entityParentsChangedHandler;
  }

  /**
   * As with visitDriveDocumentComment, the declared return type is the wildcard handler, although
   * the field holds a SurveyPublishedStreamHandler.
   */
  @Override
  public WorkstreamMessageHandler<?> visitSurveyPublished() {
    return _surveyPublishedStreamHandler;
  }

  /**
   * Types without a dedicated handler end up here.
   */
  @Override
  public WorkstreamMessageHandler<?> visitUnsupportedType() {
    // The same static instance is returned on every call and for every unsupported type, so a
    // caller can recognize the fallback by identity.
    return UNSUPPORTED_TYPE_HANDLER;
  }
}
