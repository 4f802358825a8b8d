/*
 * Represents the outcome of resolving a desktop history token: a type from
 * ResolvedDesktopHistoryTokenType plus an optional resource Id. Views that need no data are shared
 * as static constants built through the private one-argument constructor. Two nested subclasses
 * add data: AnchorToken for a resource with an optional anchor and component set, and
 * TaskListToken for a task list with a filter id. All fields are final, and toString goes through
 * the protected toStringHelper so each subclass appends its own fields after type and resourceId.
 */
package de.braretix.onx.mobile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.tasks.shared.model.TaskFilterId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * ResolvedHistoryToken for mobile history items.
 */
@ParametersAreNonnullByDefault
public class ResolvedDesktopHistoryToken {

  /**
   * Token for one specific resource; getResourceId returns the EntityId passed to the constructor,
   * and the anchor narrows the target to a sub-item of it.
   */
  @ParametersAreNonnullByDefault
  public static class AnchorToken extends ResolvedDesktopHistoryToken {

    /**
     * Null when no sub-item of the resource is referenced; stored exactly as passed.
     */
    private final String _anchor;
    private final ImmutableSet<String> _anchorEntityComponents;

    /**
     * Always typed RESOURCE. The anchor and the component set may each be null, and the set is
     * kept as passed in. This constructor compiles only because EntityId is an Id.
     */
    public AnchorToken(EntityId entityId,
            @Nullable String anchor,
            @Nullable ImmutableSet<String> anchorEntityComponents) {
      super(ResolvedDesktopHistoryTokenType.RESOURCE, entityId);
      _anchor = anchor;
      _anchorEntityComponents = anchorEntityComponents;
    }

    /**
     * @return anchor id if task, news thread etc is referenced
     */
    @CheckForNull
    public String getAnchor() {
      return _anchor;
    }

    /**
     * @return optional parent entities of anchor (e.g. folder parents of file)
     */
    @CheckForNull
    public ImmutableSet<String> getAnchorEntityComponents() {
      return _anchorEntityComponents;
    }

    /**
     * Base fields come first, then this class's, giving output such as AnchorToken{type=RESOURCE,
     * resourceId=..., anchor=..., anchorEntityComponents=...}; null values are printed as null.
     */
    @Override
    public String toString() {
      return toStringHelper()
              .add("anchor", _anchor)
              .add("anchorEntityComponents", _anchorEntityComponents)
              .toString();
    }

  }

  /**
   * TaskListToken with filterId.
   */
  @ParametersAreNonnullByDefault
  public static class TaskListToken extends ResolvedDesktopHistoryToken {

    /**
     * Not null-checked at runtime; the class-level nonnull default is only an annotation contract
     * for static analysis.
     */
    private final TaskFilterId _filterId;

    /**
     * Uses the private one-argument base constructor, so getResourceId returns null for every task
     * list token.
     */
    public TaskListToken(TaskFilterId filterId) {
      super(ResolvedDesktopHistoryTokenType.TASK_LIST);
      _filterId = filterId;
    }

    @Nonnull
    public TaskFilterId getFilterId() {
      return _filterId;
    }

    @Override
    public String toString() {
      return toStringHelper()
              .add("filterId", _filterId)
              .toString();
    }

  }

  /**
   * Startpage token.
   */
  public static final ResolvedDesktopHistoryToken STARTPAGE =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.STARTPAGE);

  /**
   * Home token.
   */
  public static final ResolvedDesktopHistoryToken HOME =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.HOME);

  /**
   * Notification center token.
   */
  public static final ResolvedDesktopHistoryToken NOTIFICATION_CENTER =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NOTIFICATION_CENTER);

  /**
   * Not supported.
   */
  public static final ResolvedDesktopHistoryToken NOT_SUPPORTED =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NOT_SUPPORTED);

  /**
   * Invalid.
   */
  public static final ResolvedDesktopHistoryToken INVALID =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.INVALID);

  /**
   * All Entities.
   */
  public static final ResolvedDesktopHistoryToken ALL_ENTITIES =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.ALL_ENTITIES);

  /**
   * Feed view.
   */
  public static final ResolvedDesktopHistoryToken FEED =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.FEED);

  /**
   * Channels view.
   */
  public static final ResolvedDesktopHistoryToken CHANNELS =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.CHANNELS);

  /**
   * Wiki view.
   */
  public static final ResolvedDesktopHistoryToken WIKI =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.WIKI);

  /**
   * Shares view.
   */
  public static final ResolvedDesktopHistoryToken SHARES =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.SHARES);

  /**
   * News feed view.
   */
  public static final ResolvedDesktopHistoryToken NEWS_FEED =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NEWS_FEED);

  /**
   * News channels view.
   */
  public static final ResolvedDesktopHistoryToken NEWS_CHANNELS =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NEWS_CHANNELS);

  /**
   * People directory, list of users.
   */
  public static final ResolvedDesktopHistoryToken PEOPLE_USERS =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.PEOPLE_USERS);

  /**
   * People directory, list of groups.
   */
  public static final ResolvedDesktopHistoryToken PEOPLE_GROUPS =
          new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.PEOPLE_GROUPS);

  /**
   * Selects which view the token resolves to; fixed at construction and never null for the shown
   * constants and subclasses.
   */
  private final ResolvedDesktopHistoryTokenType _type;

  /**
   * Set only when the public constructor gets an id, as AnchorToken does; null for the static
   * constants and for TaskListToken.
   */
  private final Id _resourceId;


  /**
   * Accepts any combination of type and id as given; no check ties a type to whether an id is
   * present.
   */
  public ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType type,
          @Nullable Id resourceId) {
    _type = type;
    _resourceId = resourceId;
  }

  /**
   * Private, so outside code gets id-less tokens only through the constants, the subclasses, or by
   * passing null to the public constructor.
   */
  private ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType type) {
    this(type, null);
  }

  @Nonnull
  public ResolvedDesktopHistoryTokenType getType() {
    return _type;
  }

  @CheckForNull
  public Id getResourceId() {
    return _resourceId;
  }

  @Override
  public String toString() {
    return toStringHelper().toString();
  }

  /**
   * Returns an unfinished helper already holding the runtime class's simple name, type and
   * resourceId; callers add their fields and then call toString on it.
   */
  @Nonnull
  protected MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this)
            .add("type", _type)
            .add("resourceId", _resourceId);
  }
}
