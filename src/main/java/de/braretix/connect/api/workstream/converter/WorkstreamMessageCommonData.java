/*
 * Holds the fields that the converter attaches to each converted workstream message: message id,
 * origin, published and modify dates, author, permitted actions, pin state and visibility. The
 * constructor is package-private, so only code in this package creates instances, and every field
 * is final and assigned once there. The getters return the stored references unchanged. Origin
 * name, published date, pin author and pin date may be null, as their annotations show.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.connect.api.common.model.Action;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class WorkstreamMessageCommonData {

  private final WorkstreamMessageId _id;

  private final ItemId _originId;

  @Nullable
  private final String _originName;

  @Nullable
  private final DateTime _publishedDate;

  private final DateTime _modifyDate;

  private final Person _author;

  /**
   * Action values from the API model; the converter fills this only with actions it has mapped
   * from internal permissions.
   */
  private final Set<Action> _may;

  /**
   * Nothing here ties the pin author and pin date to this flag, so a pinned message can still
   * carry null for either of them.
   */
  private final boolean _pinned;

  @Nullable
  private final Person _pinAuthor;

  @Nullable
  private final DateTime _pinDate;

  private final WorkstreamMessageVisibility _visibility;


  WorkstreamMessageCommonData(WorkstreamMessageId id, ItemId originId,
      @Nullable String originName, @Nullable DateTime publishedDate, DateTime modifyDate,
      Person author, Set<Action> may, boolean pinned,
      @Nullable Person pinAuthor, @Nullable DateTime pinDate,
      WorkstreamMessageVisibility visibility) {
    _id = id;
    _originId = originId;
    _originName = originName;
    _publishedDate = publishedDate;
    _modifyDate = modifyDate;
    _author = author;
    _may = may;
    _pinned = pinned;
    _pinAuthor = pinAuthor;
    _pinDate = pinDate;
    _visibility = visibility;
  }

  public WorkstreamMessageId getId() {
    return _id;
  }

  public ItemId getOriginId() {
    return _originId;
  }

  @CheckForNull
  public String getOriginName() {
    return _originName;
  }

  @CheckForNull
  public DateTime getPublishedDate() {
    return _publishedDate;
  }

  @Nonnull
  public DateTime getModifyDate() {
    return _modifyDate;
  }

  @Nonnull
  public Person getAuthor() {
    return _author;
  }

  /**
   * Returns the same set instance that was passed to the constructor.
   */
  @Nonnull
  public Set<Action> getMay() {
    return _may;
  }

  public boolean isPinned() {
    return _pinned;
  }

  @CheckForNull
  public Person getPinAuthor() {
    return _pinAuthor;
  }

  @CheckForNull
  public DateTime getPinDate() {
    return _pinDate;
  }

  @Nonnull
  public WorkstreamMessageVisibility getVisibility() {
    return _visibility;
  }
}
