/*
 * Value object for one reviewer mapping of the config model: a reviewer range plus a list of
 * role-name sets, stored in final fields. The getters return the stored objects exactly as they
 * were passed in. The one-argument constructor, and so the default instance, use an empty reviewer
 * list.
 */
package de.braretix.onx.common.business.configfile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.Range;

import javax.annotation.Nonnull;

/**
 * This class is a model for the entityVersionReviewer mappings in {@see ConfigFileModel}.
 */
public class EntityVersionReviewerConfigModel {
  private final Range _reviewerRange;

  /**
   * Each inner set is one group of role names, and the list keeps the groups in the order given.
   */
  private final ImmutableList<ImmutableSet<String>> _reviewerRoles;

  public EntityVersionReviewerConfigModel(@Nonnull final Range reviewerRange) {
    this(reviewerRange, ImmutableList.of());
  }

  public EntityVersionReviewerConfigModel(@Nonnull final Range reviewerRange,
                                          @Nonnull final ImmutableList<ImmutableSet<String>> reviewers) {
    _reviewerRange = reviewerRange;
    _reviewerRoles = reviewers;
  }

  @Nonnull
  public static EntityVersionReviewerConfigModel getDefaultInstance() {
    // Default: range UNRESTRICTED_NON_ZERO with no reviewer role sets.
    return new EntityVersionReviewerConfigModel(Range.UNRESTRICTED_NON_ZERO);
  }

  @Nonnull
  public Range getReviewerRange() {
    return _reviewerRange;
  }

  @Nonnull
  public ImmutableList<ImmutableSet<String>> getReviewers() {
    return _reviewerRoles;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("reviewerRange", _reviewerRange)
        .add("reviewerRoles", _reviewerRoles.toString())
        .toString();
  }
}
// vim:et:ft=java:nowrap:sw=2:sts=2:ts=2
