/*
 * Mutable holder for three visibility sets: role names, person ids, and item-dependent role names.
 * Each set starts as an empty immutable set and is replaced whole by its setter. Nothing is copied
 * or merged. The getters return the stored sets, so reading a field that was never set gives an
 * empty set rather than null.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Dedicated data object for the collected visibilities.
 */
class SearchModelVisibilities
{
	/**
	 * The empty default means a missing visibility reads as "none", never as null.
	 */
	private ImmutableSet<String> _visibleForRoles = ImmutableSet.of();

	private ImmutableSet<Long> _visibleForPersons = ImmutableSet.of();

	private ImmutableSet<String> _visibilityIncludedItemDependantRoles = ImmutableSet.of();

	@Nonnull
	ImmutableSet<String> getVisibleForRoles()
	{
		return _visibleForRoles;
	}

	/**
	 * The new set replaces the old one and is not combined with it.
	 */
	void setVisibleForRoles(
		@Nonnull
		final ImmutableSet<String> visibleForRoles)
	{
		_visibleForRoles = visibleForRoles;
	}

	@Nonnull
	ImmutableSet<Long> getVisibleForPersons()
	{
		return _visibleForPersons;
	}

	void setVisibleForPersons(
		@Nonnull
		final ImmutableSet<Long> visibleForPersons)
	{
		_visibleForPersons = visibleForPersons;
	}

	@Nonnull
	ImmutableSet<String> getVisibilityIncludedItemDependantRoles()
	{
		return _visibilityIncludedItemDependantRoles;
	}

	public void setVisibilityIncludedItemDependantRoles(
		@Nonnull
		final ImmutableSet<String> visibilityIncludedItemDependantRoles)
	{
		_visibilityIncludedItemDependantRoles = visibilityIncludedItemDependantRoles;
	}

	@Override
	public String toString()
	{
		// All three sets are listed by name, in the same order as the fields.
		return MoreObjects.toStringHelper(this)
			.add("visibleForRoles", _visibleForRoles)
			.add("visibleForPersons", _visibleForPersons)
			.add("visibilityIncludedItemDependantRoles", _visibilityIncludedItemDependantRoles)
			.toString();
	}
}
