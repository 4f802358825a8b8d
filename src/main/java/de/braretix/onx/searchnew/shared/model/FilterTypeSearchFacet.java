/*
 * Base search facet bound to one FilterType and, optionally, a person for a restricted 'my
 * context' view; subclasses only supply the facet name. It does no filtering of its own. It
 * accepts every filter type and also applies when no filter type is set. Visitors reach every
 * subclass through visitFilterTypeSearchFacet.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Enthält Filter für die Facetten-Suche.
 */
@ParametersAreNonnullByDefault
public abstract class FilterTypeSearchFacet implements SearchFacet
{
	/** Serialisierungsversion. */
	private static final long serialVersionUID = 1L;

    /**
     * Set by the two-argument constructor. The deprecated no-argument constructor leaves both
     * fields null.
     */
    private FilterType _filterType;
    private PersonId _restrictedMyContextUser;
    /**
     * Zum Serialisieren notwendig
     */
    @Deprecated
    public FilterTypeSearchFacet()
    {
    	// für's Laden notwendig
    }

	public FilterTypeSearchFacet(FilterType filterType, @Nullable PersonId restrictedMyContextUser)
    {
        _filterType = filterType;
        _restrictedMyContextUser = restrictedMyContextUser;
    }

	/**
	 * Matches every filter type, whatever the configuration provider holds, so this facet never
	 * narrows the filter-type selection.
	 */
	@Override
	public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider)
	{
		return Predicates.alwaysTrue();
	}

	/**
	 * Always true, so the facet also takes part in searches that have no filter type.
	 */
	@Override
	public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider)
	{
		return true;
	}

	/**
	 * All subclasses go to the same visitor callback, so a visitor must inspect the argument to
	 * tell them apart.
	 */
	@Override
	public <R> R accept(final SearchFacetVisitor<R> visitor)
	{
		return visitor.visitFilterTypeSearchFacet(this);
	}

	@Override
	public abstract String getFacetName();

	@Nonnull
	public FilterType getFilterType()
	{
		return _filterType;
	}

	@CheckForNull
	public PersonId getRestrictedMyContextUser()
	{
	    return _restrictedMyContextUser;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("filterType", _filterType)
			.add("restrictedMyContextUser", _restrictedMyContextUser)
			.toString();
	}

}
