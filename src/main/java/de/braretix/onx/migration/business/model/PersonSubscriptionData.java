/*
 * Holds subscription settings for person imports. These are an optional subscription type, an
 * optional exclusive flag, default entity ids and the entity types used for filtering. The lists
 * are stored and returned by reference without copying.
 */
package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonSubscriptionData {
  private final SubscriptionType _subscriptionType;
  /**
   * A boxed Boolean, so it has three states. Null means the flag was not given, which is distinct
   * from false.
   */
  private final Boolean _exclusive;
  private final List<Long> _defaultEntityIds;
  /**
   * Unlike the two optional fields, the lists are declared non-null, and the constructor stores
   * them without checking.
   */
  private final List<String> _filterByEntityTypes;

  public PersonSubscriptionData(@Nullable SubscriptionType subscriptionType, @Nullable Boolean exclusive,
                                List<Long> defaultEntityIds, List<String> filterByEntityTypes) {
    _subscriptionType = subscriptionType;
    _exclusive = exclusive;
    _defaultEntityIds = defaultEntityIds;
    _filterByEntityTypes = filterByEntityTypes;
  }

  /**
   * Null when no subscription type was configured.
   */
  @CheckForNull
  public SubscriptionType getSubscriptionType() {
    return _subscriptionType;
  }

  /**
   * Callers must handle null before unboxing, or a NullPointerException follows.
   */
  @CheckForNull
  public Boolean getExclusive() {
    return _exclusive;
  }

  @Nonnull
  public List<Long> getDefaultEntityIds() {
    return _defaultEntityIds;
  }

  @Nonnull
  public List<String> getFilterByEntityTypes() {
    return _filterByEntityTypes;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("subscriptionType", _subscriptionType)
            .add("exclusive", _exclusive)
            .add("defaultEntityIds", _defaultEntityIds)
            .add("filterByEntityTypes", _filterByEntityTypes)
            .toString();
  }
}
