/*
 * Three independent flags deciding whether an attribute is searchable, always shown in search
 * results, and offered as a facet. The boxed Boolean arguments are unboxed into primitive fields,
 * so passing null throws NullPointerException.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class SearchConfiguration implements Serializable {
    /**
     * All three flags off.
     */
    public static final SearchConfiguration NOT_SEARCHABLE = new SearchConfiguration(Boolean.FALSE, Boolean.FALSE,
            Boolean.FALSE);

    private static final long serialVersionUID = 1L;

    private boolean _searchable;

    private boolean _alwaysShowInResult;

    private boolean _facetting;

    @Deprecated
    public SearchConfiguration() {
    }

    public SearchConfiguration(@Nonnull Boolean searchable, @Nonnull Boolean alwaysShowInSearchResult,
            @Nonnull Boolean facettingEnabled) {
        _searchable = searchable;
        _alwaysShowInResult = alwaysShowInSearchResult;
        _facetting = facettingEnabled;
    }

    public boolean isSearchable() {
        return _searchable;
    }

    public boolean alwaysShowInResult() {
        return _alwaysShowInResult;
    }

    public boolean isFacettingEnabled() {
        return _facetting;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("searchable", _searchable)
                .add("alwaysShowInResult", _alwaysShowInResult).add("facetting", _facetting).toString();
    }
}
