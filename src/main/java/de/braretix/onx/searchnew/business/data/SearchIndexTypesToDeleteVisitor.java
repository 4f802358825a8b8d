/*
 * Maps a search index type to the set of index types that must be deleted along with it.
 * `getTypesToDelete` passes the type to `SearchIndexType.accept`, which calls back the matching
 * visit method on the single stateless enum constant. Each type-specific method includes its own
 * type in its result. `visitAll` returns every enum constant. Results are flat lists and are not
 * expanded further. For example, `visitEntitiesAdmin` names `VISIBILITIES` itself instead of
 * relying on `visitParents` to add it.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.business.model.SearchIndexType;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Visitor that determines which other {@code SearchIndexTypes} need to be deleted
 * if a {@code SearchIndexType} needs to be deleted.
 */
public enum SearchIndexTypesToDeleteVisitor implements SearchIndexType.Visitor<Set<SearchIndexType>>
{
	INSTANCE;

	@Override
	public Set<SearchIndexType> visitAll()
	{
		// This is a mutable `EnumSet`, unlike the `ImmutableSet` results returned by the other
		// methods.
		return EnumSet.allOf(SearchIndexType.class);
	}

	@Override
	public Set<SearchIndexType> visitVisibilities()
	{
		return ImmutableSet.of(SearchIndexType.VISIBILITIES);
	}

	@Override
	public Set<SearchIndexType> visitParents()
	{
		return ImmutableSet.of(SearchIndexType.PARENTS, SearchIndexType.VISIBILITIES);
	}

	@Override
	public Set<SearchIndexType> visitEntitiesMembership()
	{
		return ImmutableSet.of(SearchIndexType.ENTITIES_MEMBERSHIP, SearchIndexType.VISIBILITIES);
	}

	@Override
	public Set<SearchIndexType> visitEntitiesAdmin()
	{
		// For example, deleting `ENTITIES_ADMIN` also deletes `ENTITIES_MEMBERSHIP`,
		// `VISIBILITIES` and `PARENTS`, which is four types in total.
		return ImmutableSet.of(
			SearchIndexType.ENTITIES_ADMIN,
			SearchIndexType.ENTITIES_MEMBERSHIP,
			SearchIndexType.VISIBILITIES,
			SearchIndexType.PARENTS);
	}

	@Override
	public Set<SearchIndexType> visitComments()
	{
		// Subscribers are included because subscriber ids contain the comment authors, and modify
		// date is included too.
		return ImmutableSet.of(SearchIndexType.COMMENTS, SearchIndexType.SUBSCRIBERS, SearchIndexType.MODIFY_DATE);
	}

	@Override
	public Set<SearchIndexType> visitSubscribers()
	{
		return ImmutableSet.of(SearchIndexType.SUBSCRIBERS);
	}

	@Override
	public Set<SearchIndexType> visitExpiration()
	{
		return ImmutableSet.of(SearchIndexType.EXPIRATION, SearchIndexType.VISIBILITIES);
	}

	@Nonnull
	public static Set<SearchIndexType> getTypesToDelete(@Nonnull
	final SearchIndexType key)
	{
		// This is the entry point: double dispatch through `accept` selects the visit method for
		// the given key.
		return key.accept(INSTANCE);
	}

	@Override
	public Set<SearchIndexType> visitModifyDate()
	{
		return ImmutableSet.of(SearchIndexType.MODIFY_DATE);
	}

	@Override
	public Set<SearchIndexType> visitPath()
	{
		return ImmutableSet.of(SearchIndexType.PATH);
	}
}
