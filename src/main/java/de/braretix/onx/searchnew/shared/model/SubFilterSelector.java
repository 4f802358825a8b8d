/*
 * Keeps only chosen kinds of sub filters from a set. A selector starts from selectAll or skipAll,
 * which set every flag and both attribute predicates to the same state. Chained select and skip
 * calls then change single entries on that same mutable instance. on walks the input, runs each
 * sub filter through an inner visitor that reads the outer flags, and collects whatever the
 * visitor returns; or-groups are filtered recursively. first applies the same selection and takes
 * the first kept element, or a default.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Selects a subset of sub filters based on their type or other criteria. Helper
 * class used to make the selection API nicer.
 * 
 */
public final class SubFilterSelector {

  /**
   * Each boolean flag decides whether the inner visitor keeps sub filters of its kind.
   */
  private boolean _selectDateFilter;
  private boolean _selectPersonRoleFilter;
  /**
   * Tested against a profile attribute sub filter's name. It starts as always-true or
   * always-false, and is later replaced by a match, or a non-match, on one name.
   */
  private Predicate<? super String> _selectProfileAttributeFilter;
  private boolean _selectStartAndEndDateFilter;
  private boolean _selectStartDateFilter;
  private boolean _selectPersonIdFilter;
  /**
   * This final flag, like the other final ones, has no select or skip method, so it keeps the
   * value chosen by selectAll or skipAll.
   */
  private final boolean _selectMemberFilter;
  private final boolean _selectInheritMemberFilter;
  private final boolean _selectInheritAdminFilter;
  private boolean _selectDocumentFileTypeFilter;
  private boolean _selectModificationDateFilter;
  private final boolean _selectCoadminSubFilter;
  /**
   * Tested against an entity dynamic attribute sub filter's id, in the same way the profile
   * attribute predicate tests names.
   */
  private Predicate<? super DynamicAttributeId> _selectEntityDynAttFilter;
  private boolean _selectArchiveSubFilter;
  private boolean _selectBlockedSubFilter;
  private boolean _selectEntityStatusFilter;
  private boolean _selectTagFilter;
  private boolean _selectConversationTypeFilter;
  /**
   * The chat user filter has no select or skip method either and stays at the factory value.
   */
  private final boolean _selectChatUserFilter;
  private boolean _selectDriveDocumentTypeFilter;

  /**
   * Puts every flag and both predicates into one starting state. A new non-final flag left out
   * here stays false even under selectAll.
   */
  private SubFilterSelector(final boolean initial) {
    super();
    _selectDateFilter = initial;
    // The predicates mirror the boolean start value, so selectAll keeps every attribute name and
    // skipAll keeps none.
    _selectProfileAttributeFilter = initial ? Predicates.<String> alwaysTrue() : Predicates.<String> alwaysFalse();
    _selectStartAndEndDateFilter = initial;
    _selectStartDateFilter = initial;
    _selectPersonRoleFilter = initial;
    _selectPersonIdFilter = initial;
    _selectMemberFilter = initial;
    _selectInheritMemberFilter = initial;
    _selectInheritAdminFilter = initial;
    _selectDocumentFileTypeFilter = initial;
    _selectModificationDateFilter = initial;
    _selectEntityDynAttFilter = initial ? Predicates.<DynamicAttributeId> alwaysTrue() : Predicates
        .<DynamicAttributeId> alwaysFalse();
    _selectCoadminSubFilter = initial;
    _selectArchiveSubFilter = initial;
    _selectBlockedSubFilter = initial;
    _selectEntityStatusFilter = initial;
    _selectTagFilter = initial;
    _selectConversationTypeFilter = initial;
    _selectChatUserFilter = initial;
    _selectDriveDocumentTypeFilter = initial;
  }

  /**
   * Starting point that keeps every sub filter kind until skip methods narrow it.
   */
  @Nonnull
  public static SubFilterSelector selectAll() {
    return new SubFilterSelector(true);
  }

  /**
   * Starting point that drops every sub filter kind until select methods widen it.
   */
  @Nonnull
  public static SubFilterSelector skipAll() {
    return new SubFilterSelector(false);
  }

  /**
   * Each select and skip method mutates this instance and returns it. Calls chain, the last call
   * for a flag wins, and any holder of the same selector sees the change.
   */
  @Nonnull
  public SubFilterSelector selectDateSubFilter() {
    _selectDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectPersonRoleSubFilter() {
    _selectPersonRoleFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectProfileAttributeSubFilter(@Nonnull final String attrName) {
    // Replaces the predicate rather than extending it, so two calls keep only the second name. For
    // example, after skipAll, selecting "a" and then "b" keeps only attribute "b".
    _selectProfileAttributeFilter = Predicates.equalTo(attrName);
    return this;
  }

  @Nonnull
  public SubFilterSelector selectPersonIdySubFilter() {
    _selectPersonIdFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectStartAndEndDateSubFilter() {
    _selectStartAndEndDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectStartDateSubFilter() {
    _selectStartDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectDocumentFileTypeSubFilter() {
    _selectDocumentFileTypeFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectModificationDateSubFilter() {
    _selectModificationDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectEntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId dynAttrId) {
    // Like the profile attribute selection, this keeps exactly one attribute id and discards any
    // earlier select or skip on this predicate.
    _selectEntityDynAttFilter = Predicates.equalTo(dynAttrId);
    return this;
  }

  @Nonnull
  public SubFilterSelector selectArchiveSubFilter() {
    _selectArchiveSubFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectBlockedSubFilter() {
    _selectBlockedSubFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectEntityStatusSubFilter() {
    _selectEntityStatusFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectTagSubFilter() {
    _selectTagFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectConversationTypeSubFilter() {
    _selectConversationTypeFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipDateSubFilter() {
    _selectDateFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipPersonRoleSubFilter() {
    _selectPersonRoleFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipProfileAttributeSubFilter(@Nonnull final String attrName) {
    // Keeps every attribute name except this one, even after skipAll, because the predicate is
    // replaced rather than combined. For example, skipAll followed by skipping "a" still keeps
    // attribute "b".
    _selectProfileAttributeFilter = Predicates.not(Predicates.equalTo(attrName));
    return this;
  }

  @Nonnull
  public SubFilterSelector skipPersonIdySubFilter() {
    _selectPersonIdFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipStartAndEndDateSubFilter() {
    _selectStartAndEndDateFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipDocumentFileTypeSubFilter() {
    _selectDocumentFileTypeFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipModificationDateSubFilter() {
    _selectModificationDateFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipEntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId dynAttrId) {
    // Keeps every attribute id except this one, replacing any earlier select or skip on this
    // predicate.
    _selectEntityDynAttFilter = Predicates.not(Predicates.equalTo(dynAttrId));
    return this;
  }

  @Nonnull
  public SubFilterSelector skipArchiveSubFilter() {
    _selectArchiveSubFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipBlockedSubFilter() {
    _selectBlockedSubFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipEntityStatusSubFilter() {
    _selectEntityStatusFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipTagSubFilter() {
    _selectTagFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipConversationTypeSubFilter() {
    _selectConversationTypeFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectDriveDocumentTypeSubFilter() {
    // There is no matching skip method; to start with this flag off, begin from skipAll.
    _selectDriveDocumentTypeFilter = true;
    return this;
  }

  /**
   * A null set gives an empty result. The output keeps the input's iteration order with duplicates
   * collapsed. Or-groups come back as new OrSubFilter instances that hold only their kept
   * children.
   */
  @Nonnull
  public ImmutableSet<SubFilter> on(@Nullable final Set<SubFilter> subFilters) {
    if (subFilters == null) {
      return ImmutableSet.of();
    }

    final ImmutableSet.Builder<SubFilter> resultBuilder = ImmutableSet.builder();
    for (final SubFilter subFilter : subFilters) {
      // A fresh visitor per element. It holds no state of its own and reads the enclosing
      // selector's flags at visit time.
      final SelectionVisitor selectVisitor = new SelectionVisitor();
      final SubFilter result = subFilter.accept(selectVisitor);
      // The visitor returns null for a dropped sub filter, and ImmutableSet.Builder rejects nulls,
      // so this check is required.
      if (result != null) {
        resultBuilder.add(result);
      }
    }

    return resultBuilder.build();
  }

  /**
   * Returns the first kept sub filter in iteration order, or defaultValue when nothing is kept or
   * the input is null. The cast to T is unchecked, so callers should select only kinds assignable
   * to T; otherwise the assignment at the call site throws ClassCastException.
   */
  @CheckForNull
  @SuppressWarnings("unchecked")
  public <T extends SubFilter> T first(@Nullable final Set<SubFilter> subFilters, @Nullable final T defaultValue) {
    final ImmutableSet<SubFilter> onSubFilters = on(subFilters);
    return (T) Iterables.getFirst(onSubFilters, defaultValue);
  }

  /**
   * Returns the visited sub filter itself when its kind is selected, or null to drop it.
   */
  private final class SelectionVisitor implements SubFilterVisitor<SubFilter> {

    @Override
    public SubFilter visitDateSubFilter(final DateSubFilter filter) {
      return _selectDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
      return _selectStartAndEndDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitStartDateSubFilter(final StartDateSubFilter filter) {
      return _selectStartDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitPersonRoleSubFilter(final PersonRoleSubFilter roleSubFilter) {
      return _selectPersonRoleFilter ? roleSubFilter : null;
    }

    @Override
    public SubFilter visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
      return _selectPersonIdFilter ? personIdSubFilter : null;
    }

    @Override
    public SubFilter visitOrSubFilter(final OrSubFilter orSubFilter) {
      // Filters the or-group's children with this same selector, which recurses through nested
      // groups.
      final ImmutableSet<SubFilter> filtered = on(ImmutableSet.copyOf(orSubFilter.getChildFilter()));

      // An or-group with no kept children is dropped rather than kept empty. For example, children
      // {date, tag} with only tag selected yield an OrSubFilter of {tag}.
      return filtered.isEmpty() ? null : new OrSubFilter(filtered);
    }

    @Override
    public SubFilter visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
      return _selectMemberFilter ? entityMemberSubFilter : null;
    }

    @Override
    public SubFilter visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
      // Publication date sub filters have no flag and are kept by every selector, including
      // skipAll.
      return publicationDateFilter;
    }

    @Override
    public SubFilter visitDocumentFileType(final DocumentFileTypeSubFilter documentFileTypeSubfilter) {
      return _selectDocumentFileTypeFilter ? documentFileTypeSubfilter : null;
    }

    @Override
    public SubFilter visitModificationDate(final ModificationDateSubFilter modificationDateSubFilter) {
      return _selectModificationDateFilter ? modificationDateSubFilter : null;
    }

    @Override
    public SubFilter visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
      // Kept when the current id predicate accepts this filter's attribute id.
      return _selectEntityDynAttFilter.apply(subFilter.getAttributeId()) ? subFilter : null;
    }

    @Override
    public SubFilter visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
      return _selectInheritMemberFilter ? inheritMemberSubFilter : null;
    }

    @Override
    public SubFilter visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
      return _selectInheritAdminFilter ? inheritAdminSubFilter : null;
    }

    @Override
    public SubFilter visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
      return _selectCoadminSubFilter ? coadminSubFilter : null;
    }

    @Override
    public SubFilter visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
      return _selectArchiveSubFilter ? archiveSubFilter : null;
    }

    @Override
    public SubFilter visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
      return _selectBlockedSubFilter ? blockedSubFilter : null;
    }

    @Override
    public SubFilter visitChatUserSubFilter(final ChatUserSubFilter chatUserSubFilter) {
      return _selectChatUserFilter ? chatUserSubFilter : null;
    }

    @Override
    public SubFilter visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
      return _selectEntityStatusFilter ? entityStatusSubFilter : null;
    }

    @Override
    public SubFilter visitTagSubFilter(final TagSubFilter tagSubFilter) {
      return _selectTagFilter ? tagSubFilter : null;
    }

    @Override
    @CheckForNull
    public SubFilter visitDriveFileTypeSubFilter(@Nonnull final DriveFileTypeSubFilter driveFileTypeSubFilter) {
      return null;
    }

    @Override
    @SuppressWarnings("null")
    public SubFilter visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subfilter) {
      // Kept when the current name predicate accepts this filter's name. For example, after
      // selectProfileAttributeSubFilter("x"), only attribute "x" passes.
      return _selectProfileAttributeFilter.apply(subfilter.getName()) ? subfilter : null;
    }

    @Override
    public SubFilter visitDriveDocumentTypeSubFilter(final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
      return _selectDriveDocumentTypeFilter ? driveDocumentTypeSubfilter : null;
    }

  }

  /**
   * Reports the boolean flags; the two attribute predicates do not appear in the output.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("selectDateFilter", _selectDateFilter)
        .add("selectPersonRoleFilter", _selectPersonRoleFilter)
        .add("selectStartAndEndDateFilter", _selectStartAndEndDateFilter)
        .add("selectPersonIdFilter", _selectPersonIdFilter)
        .add("selectMemberFilter", _selectMemberFilter)
        .add("selectInheritMemberFilter", _selectInheritMemberFilter)
        .add("selectInheritAdminFilter", _selectInheritAdminFilter)
        .add("selectDocumentFileTypeFilter", _selectDocumentFileTypeFilter)
        .add("selectModificationDateFilter", _selectModificationDateFilter)
        .add("selectCoadminSubFilter", _selectCoadminSubFilter)
        .add("selectArchiveSubFilter", _selectArchiveSubFilter)
        .add("selectBlockedSubFilter", _selectBlockedSubFilter)
        .add("selectEntityStatusFilter", _selectEntityStatusFilter)
        .add("selectTagFilter", _selectTagFilter)
        .add("selectConversationTypeFilter", _selectConversationTypeFilter)
        .add("selectChatUserFilter", _selectChatUserFilter)
        .add("selectDriveDocumentTypeFilter", _selectDriveDocumentTypeFilter)
        .toString();
  }
}
