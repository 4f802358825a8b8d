package de.braretix.onx.searchnew.business;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import javax.annotation.Nonnull;

public interface SearchField {

    /**
     * A null field maps to a null name instead of throwing.
     */
    Function<SearchField, String> TO_FIELD_NAME = new Function<SearchField, String>() {

        @Override
        public String apply(final SearchField input) {
            return input != null ? input.getFieldName() : null;
        }
    };
    /**
     * A null field is filtered out. Otherwise AllowedFieldSearchVisitor decides, and booleanValue
     * unboxes the Boolean that visitor returns.
     */
    Predicate<SearchField> FILTER_SEARCHABLE_FIELD = new Predicate<SearchField>() {

        @Override
        public boolean apply(final SearchField input) {
            return input == null ? false : input.accept(AllowedFieldSearchVisitor.INSTANCE)
                    .booleanValue();
        }
    };

    @Nonnull
    String getFieldName();

    /**
     * @return (not null) this fields boost factor used in boosting search queries
     */
    @Nonnull
    Float getBoostFactor();

    /**
     * Whether the field is considered in solr query processing (see {@link SearchServiceImpl#query(String, java.util.List, Iterable, SearchType, boolean, Integer)}).
     */
    boolean isQueryField();

    /**
     * Accepts a {@link SearchFieldVisitor} and calls the corresponding, type specific, {@code visitXX()} method
     * 
     * @param visitor
     *            (not null) the visitor to accept
     * @return the object returned by the visitor
     */
    @Nonnull
    <T> T accept(@Nonnull SearchFieldVisitor<T> visitor);

}
