/*
 * Holds everything an LDAP search needs, namely template, base DNs, optional filter, search
 * controls, page size, external id field and paging switch, in final fields. createFrom builds one
 * from an LDAPSearchContext, and withFilter derives a copy that differs only in its filter, so a
 * search can be narrowed without changing the original.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.migration.business.model.ExternalIdField;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;

@ParametersAreNonnullByDefault
public class InternalLDAPSearchContext {
    private final LdapTemplate _ldapTemplate;
    private final List<String> _baseDNs;
    private final Filter _filter;
    private final SearchControls _searchControl;
    private final int _pageSize;
    private final ExternalIdField _externalIdField;
    private final boolean _pagingEnabled;

    public InternalLDAPSearchContext(final LdapTemplate ldapTemplate, final List<String> baseDNs,
            @Nullable final Filter filter,
            final SearchControls searchControl, final int pageSize,
            final ExternalIdField externalIdField, final boolean pagingEnabled) {
        this._ldapTemplate = ldapTemplate;
        this._baseDNs = baseDNs;
        this._filter = filter;
        this._searchControl = searchControl;
        this._pageSize = pageSize;
        this._externalIdField = externalIdField;
        this._pagingEnabled = pagingEnabled;
    }

    @Nonnull
    public InternalLDAPSearchContext withFilter(@Nullable final Filter filter) {
        // All other fields, including the base DN list and the SearchControls object, are shared
        // with this instance, not copied.
        return new InternalLDAPSearchContext(_ldapTemplate, _baseDNs, filter, _searchControl, _pageSize, _externalIdField, _pagingEnabled);
    }

    @Nonnull
    public static InternalLDAPSearchContext createFrom(final LDAPSearchContext searchContext) {
        // A null or empty filter string becomes a null filter; any other string is passed on
        // unparsed as a raw LDAP filter.
        final Filter filter = Strings.isNullOrEmpty(searchContext.getFilter()) ? null
                : new HardcodedFilter(searchContext.getFilter());
        final SearchControls controls = new SearchControls();
        controls.setSearchScope(searchContext.getSearchScope());
        // In LDAP, '*' asks for all user attributes and '+' for all operational attributes, so
        // each entry comes back with both kinds.
        controls.setReturningAttributes(new String[] { "*", "+" });
        return new InternalLDAPSearchContext(searchContext.getLdapTemplate(), searchContext.getBaseDNList(), filter,
                controls, searchContext.getPageSize(), searchContext.getExternalIdField(), searchContext.isPagingEnabled());
    }

    @Nonnull
    public LdapTemplate getLdapTemplate() {
        return _ldapTemplate;
    }

    @Nonnull
    public List<String> getBaseDNs() {
        return _baseDNs;
    }

    /**
     * Null when the source context had no filter text or withFilter was given null; callers must
     * handle that case.
     */
    @CheckForNull
    public Filter getFilter() {
        return _filter;
    }

    @Nonnull
    public SearchControls getSearchControl() {
        return _searchControl;
    }

    public int getPageSize() {
        return _pageSize;
    }

    @Nonnull
    public ExternalIdField getExternalIdField() {
        return _externalIdField;
    }

    public boolean isPagingEnabled() {
        return _pagingEnabled;
    }
}
