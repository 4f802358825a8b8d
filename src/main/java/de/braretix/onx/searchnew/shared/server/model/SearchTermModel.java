/*
 * Holds one immutable search term: an optional search field and the search string. A null field
 * means no field was specified. The static predicate and functions accept null terms and return
 * false or null for them, so they can be applied to collections with missing elements.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.searchnew.business.SearchField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Server side model object for a search term including search field (can be unspecified) and search string.
 */
public class SearchTermModel {

    /**
     * True only when the term is non-null and names a field, so unspecified terms and null entries
     * are both left out.
     */
    public static final Predicate<SearchTermModel> IS_FIELD_NAME_SELECTED = new Predicate<SearchTermModel>() {
        @Override
        public boolean apply(SearchTermModel input) {
            return input != null && input.isFieldNameSelected();
        }
    };

    public static final Function<SearchTermModel, SearchField> TO_SEARCH_FIELD =
            new Function<SearchTermModel, SearchField>() {
        @Override
        public SearchField apply(SearchTermModel input) {
            // Returns the term's field object, which is a SearchField despite the getter's name,
            // or null for a null input or an unspecified field.
            return input != null ? input.getFieldName() : null;
        }
    };
    public static final Function<SearchTermModel, String> TO_SEARCH_STRING =
            new Function<SearchTermModel, String>() {
        @Override
        public String apply(SearchTermModel input) {
            return input != null ? input.getSearchString() : null;
        }
    };

    private final SearchField _fieldName;
    private final String _searchString;

    /**
     * Both fields are final and assigned only here, so a term cannot change after it is built.
     */
    public SearchTermModel(@Nullable SearchField fieldName, @Nonnull String searchString) {
        super();
        this._fieldName = fieldName;
        this._searchString = searchString;
    }

    @CheckForNull
    public SearchField getFieldName() {
        return _fieldName;
    }

    @Nonnull
    public String getSearchString() {
        return _searchString;
    }

    public boolean isSearchStringNotEmpty() {
        // A blank string also counts as empty: "  " gives false, as do "" and null.
        return StringUtils.isNotBlank(_searchString);
    }

    public boolean isFieldNameSelected() {
        // Tests only whether a field object was given, not whether its name is non-empty.
        return _fieldName != null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                            .add("fieldName", _fieldName)
                            .add("searchString", _searchString)
                            .toString();
    }
}
