/*
 * Sets out what every workstream message exposes: its origin, author, timestamps, comments,
 * allowed actions, attachments and pin state. It is serializable and identified by a
 * WorkstreamMessageId. Most members are read-only. Setters exist for the origin's entity type,
 * name, image URL and public visibility, so those parts can be filled in after construction.
 * accept lets a MessageVisitor pick a branch for each concrete message type.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface WorkstreamMessage extends Serializable, Identifiable<WorkstreamMessageId> {

  @Nonnull
  ItemId getOriginId();

  @CheckForNull
  EntityType getOriginEntityType();

  void setOriginEntityType(@Nullable EntityType type);

  @CheckForNull
  String getOriginName();

  void setOriginName(@Nullable String originName);

  /** Gets id of the message author. */
  @Nonnull
  PersonId getAuthorId();

  /** Gets teaser model of the message author. */
  @Nonnull
  PersonTeaserModel getAuthor();

  /** Gets name of the message author, or null. */
  @CheckForNull
  String getAuthorName();

  /** Gets URL to a profile image of the message author, or null. */
  @CheckForNull
  String getAuthorImageUrl();

  @Nonnull
  Date getModifiedAt();

  @Nonnull
  Date getCreatedAt();

  @CheckForNull
  Date getPublishedAt();

  /**
   * Implementations call the visitor method for their own type and return its result, which must
   * not be null.
   */
  @Nonnull
  <T> T accept(@Nonnull MessageVisitor<T> visitor);

  @Nonnull
  WorkstreamMessageType getType();

  @Nonnull
  ListAndCount<GenericComment> getComments();

  /**
   * Null is distinct from an empty set, so callers must check for it before reading the actions.
   */
  @CheckForNull
  ImmutableSet<Action> getMay();

  /**
   * A boxed Boolean with three states, where null means no value has been set.
   */
  @CheckForNull
  Boolean isPubliclyVisible();

  void setPubliclyVisible(@Nullable Boolean publiclyVisible);

  @CheckForNull
  String getOriginImageUrl();

  void setOriginImageUrl(@Nullable String imageUrl);

  @Nonnull
  ImmutableList<? extends Attachment> getAttachments();

  /**
   * A primitive boolean, whereas the pin author and date below may be null even when the message
   * is pinned.
   */
  boolean isPinned();

  @CheckForNull
  PersonTeaserModel getPinAuthor();

  @CheckForNull
  Date getPinDate();
}
