/*
 * Reacts to server events delivered through Guava's EventBus and turns them into like
 * subscriptions and activity messages in the workstream. A typical handler reads the created or
 * changed object from the event, subscribes its author or owner to likes on that item using the
 * author's authorization context, and checks a flag on the event. For item events it resolves the
 * item's root with getEntityRoot and posts a message only when that root is an entity. Every
 * message goes through addMessageToStream, which posts it under the context of the message's own
 * author. Handlers are marked AllowConcurrentEvents, so several may run at once; they share only
 * the injected services and keep no other state.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.events.AlbumCreatedEvent;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.survey.business.events.SurveyPublishedEvent;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.videolink.business.events.VideolinkCreatedEvent;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.business.event.MicroblogPostingSavedEvent;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service provider for SpringBean "feedService".
 */
@Service("feedService")
public class FeedServiceImpl implements ServerEventHandler {

  /**
   * Field-injected collaborators; they are the only state the concurrently running handlers share.
   */
  @Autowired
  private WorkstreamService _workstreamService;
  @Autowired
  private ItemService _itemService;
  @Autowired
  private LikeService _likeService;
  @Autowired
  private DriveDocumentItemHandler _driveDocumentService;
  @Autowired
  private AuthorizationContextProvider _authorizationContextProvider;
  @Autowired
  private EntityService _entityService;

  /**
   * Return the root entity, if root item is an entity. Otherwise, return an empty Optional.
   */
  @Nonnull
  private Optional<EntityId> getEntityRoot(@Nonnull ItemId id) throws InvalidIDException {
    // An InvalidIDException from the root lookup is not caught here and propagates to the calling
    // event handler.
    Item<?> rootItem = _itemService.getRootItem(id);
    ItemId rootItemId = rootItem.getId();
    // Only an EntityId root yields a value; any other ID kind falls through to visitDefault and
    // gives empty, which callers treat as "post no feed message".
    return rootItemId.accept(new DefaultItemIdVisitor<Optional<EntityId>>() {
      @Override
      public Optional<EntityId> visit(EntityId entityId) {
        return Optional.of(entityId);
      }

      @Override
      public Optional<EntityId> visitDefault(ItemId itemId) {
        return Optional.empty();
      }
    });
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onVideolinkCreated(@Nonnull VideolinkCreatedEvent e) throws InvalidIDException {
    DBVideolink videolink = e.getVideolink();
    PersonId authorId = videolink.getAuthorId();
    // The author is subscribed to the new video link even when no feed message is requested.
    _likeService.subscribeToItems(ImmutableSet.of(videolink.getId()),
                                  _authorizationContextProvider.getAuthorizationContextForUser(authorId));
    if (e.isGenerateFeedMessage()) {
      // The root is resolved from the link's parent, so a link under a non-entity root gets a
      // subscription but no message.
      Optional<EntityId> root = getEntityRoot(videolink.getParentId());
      if (root.isPresent()) {
        addMessageToStream(new VideolinkCreated(authorId, videolink.getId(), root.get()));
      }
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onAlbumCreated(@Nonnull AlbumCreatedEvent e) throws InvalidIDException {
    DBAlbum album = e.getAlbum();
    PersonId ownerId = album.getOwnerId();
    // The owner may be null. The subscription and the feed message are then both skipped.
    if (ownerId != null) {
      _likeService.subscribeToItems(ImmutableSet.of(album.getId()),
                                    _authorizationContextProvider.getAuthorizationContextForUser(ownerId));
    }
    if (e.isGenerateFeedMessage()) {
      // The root is resolved before the owner check, so an invalid parent ID still throws even
      // when a null owner means nothing would be posted.
      Optional<EntityId> root = getEntityRoot(album.getParentId());
      if (root.isPresent() && ownerId != null) {
        addMessageToStream(new AlbumCreated(album.getId(), ownerId, root.get()));
      }
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onImageCreated(@Nonnull ImageCreatedEvent e) throws InvalidIDException {
    DBAlbumImage image = e.getImage();
    _likeService.subscribeToItems(ImmutableSet.of(image.getId()),
                                  _authorizationContextProvider.getAuthorizationContextForUser(image.getOwnerId()));
    if (e.isGenerateFeedMessage()) {
      DBAlbum album = e.getAlbum();
      // The entity root comes from the album's parent ID, not from the image, since the event
      // carries the album the image belongs to.
      Optional<EntityId> root = getEntityRoot(album.getParentId());
      if (root.isPresent()) {
        AlbumImageCreated message = new AlbumImageCreated(image.getId(),
                                                          album.getId(),
                                                          image.getOwnerId(),
                                                          root.get());
        // Album and image titles are set on the message after construction; the constructor takes
        // only IDs.
        message.setAlbumName(album.getTitle());
        message.setImageName(image.getTitle());
        addMessageToStream(message);
      }
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onAddComment(@Nonnull CommentCreatedEvent e) throws InvalidIDException {
    DBComment comment = e.getComment();
    PersonId authorId = comment.getAuthorId();
    ItemId parentId = comment.getParentId();
    // The commenter is subscribed to the commented item (the comment's parent), not to the comment
    // itself.
    AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForUser(authorId);
    _likeService.subscribeToItems(ImmutableSet.of(parentId), authorizationContext);
    Optional<EntityId> root = getEntityRoot(parentId);
    if (root.isPresent()) {
      // A message is posted only for comments on album images, video links and drive documents;
      // any other parent kind reaches visitDefault and posts nothing. The visitor's return value
      // is discarded.
      parentId.accept(new DefaultItemIdVisitor<Object>() {
        @Nonnull
        private Object msg(@Nonnull ActivityWorkstreamMessage message) {
          addMessageToStream(message);
          return this;
        }

        @Override
        public Object visit(AlbumImageId albumImageId) {
          return msg(new ImageCommented(authorId, albumImageId, root.get()));
        }

        @Override
        public Object visit(VideolinkId videolinkId) {
          return msg(new VideolinkCommented(authorId, videolinkId, root.get()));
        }

        @Override
        public Object visit(DriveDocumentId driveDocumentId) {
          // The document name is looked up through the drive handler; this requires getByIds to
          // return an entry for this ID, since the result of get is dereferenced directly.
          return msg(new DriveDocumentComment(driveDocumentId,
                                              authorId,
                                              root.get(),
                                              _driveDocumentService.getByIds(ImmutableSet.of(driveDocumentId))
                                                                   .get(driveDocumentId)
                                                                   .getName()));
        }

        @Override
        public Object visitDefault(ItemId itemId) {
          return this;
        }
      });
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onNewMembership(@Nonnull NewMembershipEvent e) {
    // When the entity cannot be found, neither the subscription nor the message is created.
    DBEntity entity = _entityService.getById(e.getEntityId());
    if (entity != null) {
      // The two option flags are independent: a membership can update subscriptions without a
      // message, or the reverse.
      if (e.getOptions().isUpdateSubscriptions()) {
        _likeService.subscribeToItems(ImmutableSet.of(e.getEntityId()),
                                      _authorizationContextProvider.getAuthorizationContextForUser(e.getPersonId()));
      }
      if (e.getOptions().isEntityNewMembershipWorkstreamMessage()) {
        EntityNewMembership msg = new EntityNewMembership(e.getPersonId(),
                                                          entity.getId(),
                                                          entity.getName(),
                                                          entity.getType());
        addMessageToStream(msg);
      }
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityParentsChanged(@Nonnull EntityParentsChangedByUserEvent e) {
    // Only user-triggered parent changes with notifications on and at least one new parent produce
    // a message; an empty new-parent list is ignored.
    if (e.isSendNotifications() && !e.getNewParents().isEmpty()) {
      DBEntity entity = e.getEntity();
      addMessageToStream(new EntityParentsChanged(e.getAuthorId(),
                                                  entity.getId(),
                                                  entity.getName(),
                                                  entity.getType(),
                                                  e.getNewParents()));
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityCreate(@Nonnull EntityCreatedEvent e) {
    // The same notification flag gates both the creator's subscription and the creation message.
    if (e.isSendNotifications()) {
      _likeService.subscribeToItems(ImmutableSet.of(e.getEntityId()),
                                    _authorizationContextProvider.getAuthorizationContextForUser(e.getPersonId()));
      EntityCreated entry = new EntityCreated(e.getPersonId(), e.getEntityId());
      addMessageToStream(entry);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityDescriptionUpdated(@Nonnull EntityDescriptionUpdatedEvent e) {
    // The message is built from the entity carried by the event; no lookup is made here.
    if (e.isGenerateFeedMessage()) {
      DBEntity entity = e.getEntity();
      addMessageToStream(new EntityDescriptionUpdated(e.getPersonId(), entity));
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onNewWikiVersion(@Nonnull NewWikiVersionEvent e) {
    // Takes the parent entity ID straight from the event, with no root resolution.
    if (e.isGenerateFeedMessage()) {
      addMessageToStream(new WikiVersionCreated(e.getAuthorId(), e.getParentEntityId(), e.getVersion()));
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onMicroblogPostingSaved(@Nonnull MicroblogPostingSavedEvent e) {
    PersonId authorId = e.getAuthorId();
    // No feed message is posted here; the author is only subscribed to likes on the saved posting.
    _likeService.subscribeToItems(ImmutableSet.of(e.getWorkstreamMessageId()),
                                  _authorizationContextProvider.getAuthorizationContextForUser(authorId));
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionPublished(@Nonnull EntityVersionPublishedEvent e) {
    // Only MAJOR versions produce a message; other version types are ignored.
    if (EntityVersionType.MAJOR.equals(e.getVersion().getVersionType())) {
      final DBEntity entity = _entityService.getByIdNotNull(e.getVersion().getEntityId());
      EntityVersionPublished evc = new EntityVersionPublished(new EntityVersionClientModel(e.getVersion()),
                                                              entity,
                                                              e.getVersion().getAuthorId());
      addMessageToStream(evc);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onSurveyPublished(@Nonnull SurveyPublishedEvent e) {
    DBSurvey survey = e.getSurvey();
    GlobalId parentId = survey.getParentId();
    // Unlike other item events, no root lookup is done: only a survey whose direct parent is an
    // entity gets a message, and the owner is not subscribed.
    if (parentId instanceof EntityId) {
      SurveyPublished message = new SurveyPublished(survey.getOwnerId(), (EntityId) parentId, survey.getId());
      message.setSurveyTitle(survey.getTitle());
      addMessageToStream(message);
    }
  }

  @Nonnull
  private AuthorizationCheckContextWithLocale getOrCreateAuthorizationContext(@Nonnull PersonId authorId) {
    // Each call asks the provider; no context is cached in this class.
    return _authorizationContextProvider.getAuthorizationContextForUser(authorId);
  }

  @CheckForNull
  WorkstreamMessageId addMessageToStream(@Nonnull ActivityWorkstreamMessage message) {
    // The message is posted under its own author's context, so every handler's message is
    // authorized as the user who acted.
    PersonId authorId = message.getAuthorId();
    // The returned ID may be null, and none of the handlers here use it.
    return _workstreamService.addMessageToStream(message, getOrCreateAuthorizationContext(authorId));
  }

}
