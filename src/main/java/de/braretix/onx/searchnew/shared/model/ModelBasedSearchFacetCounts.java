package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Ergebnis einer Suche, einer gefilterten Suche oder einer freien Suche, enthält Counts je Facetten-Model.
 *
 * @param <T> Typ des Facetten-Models; es muss auf jeden Fall <code>Class#equals(Object)</code>
 * korrekt funktionieren, damit die Zuordnung stimmt!
 */
public abstract class ModelBasedSearchFacetCounts<T> implements SearchFacetCounts
{

    /** Serialisierungsversion. */
    private static final long serialVersionUID = 1L;

    /**
     * One count per facet model; both the model and the count may be null.
     */
    public static class SearchFacetCountEntry<T> implements Serializable
    {

        private static final long serialVersionUID = 1L;

        /**
         * The fields are not final so that the no-arg constructor can leave them for
         * deserialization.
         */
        private T _facetModel;
        private Long _count;

        /**
         * Zum Serialisieren notwendig
         */
        @Deprecated
        public SearchFacetCountEntry()
        {
            super();
        }

        public SearchFacetCountEntry(@Nullable final T facetModel, @Nullable final Long count)
        {
            _facetModel = facetModel;
            _count = count;
        }

        /**
         * @return the facetModel
         */
        @CheckForNull
        public T getFacetModel()
        {
            return _facetModel;
        }

        /**
         * @return the count
         */
        @CheckForNull
        public Long getCount()
        {
            return _count;
        }

        /**
         * Erzeugt eine {@link Function}, die aus dem {@link SearchFacetCountEntry} das eigentliche Facettenmodel
         * selektiert und zurückgibt.
         *
         * @return Functionobjekt
         */
        @Nonnull
        public static <R> Function<SearchFacetCountEntry<R>, R> toFacetModelFunction()
        {
            // A null entry maps to null, so a transformed list can contain nulls.
            return new Function<ModelBasedSearchFacetCounts.SearchFacetCountEntry<R>, R>()
            {
                @Override
                public R apply(final SearchFacetCountEntry<R> input)
                {
                    return input != null ? input.getFacetModel() : null;
                }
            };
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(this)
                .add("count", _count)
                .add("facetModel", _facetModel)
                .toString();
        }
    }

    /**
     * Null only after the deprecated constructor. The entries keep the order in which they were
     * given.
     */
    private ImmutableList<SearchFacetCountEntry<T>> _facetCounts;

    /**
     * Package-private, so only subclasses in this package can use it.
     */
    @Deprecated
    ModelBasedSearchFacetCounts()
    {
    	super();
    }

    /**
     * Stored as given; the list is an ImmutableList, so later changes cannot reach it.
     */
    public ModelBasedSearchFacetCounts(@Nonnull final ImmutableList<SearchFacetCountEntry<T>> facetCounts)
    {
        _facetCounts = facetCounts;
    }

    /**
     * @return the facet counts
     */
    @Nonnull
    public ImmutableList<SearchFacetCountEntry<T>> getFacetCounts()
    {
        return _facetCounts;
    }

    @Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("facetCounts", _facetCounts)
			.toString();
	}

}
