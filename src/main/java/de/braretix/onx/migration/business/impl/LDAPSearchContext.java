/*
 * Holds the settings for one LDAP search source, filled through setters and read by the person
 * import data provider. A context names the template to connect with, the base DNs to search, the
 * filter string, the search scope and the attribute that supplies the external id. It also sets
 * the page size and whether paging is used. Scope defaults to subtree, external id to the "uid"
 * attribute, page size to 1000 and paging to enabled. Template and base DN list have no default
 * and must be set.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.core.LdapTemplate;

@ParametersAreNonnullByDefault
public class LDAPSearchContext {

    /**
     * Number of entries requested per page unless setPageSize overrides it.
     */
    public static final int DEFAULT_PAGE_SIZE = 1000;

    private LdapTemplate _ldapTemplate;

    private List<String> _baseDNList;

    /**
     * A SearchControls scope constant; by default the whole subtree below each base DN is
     * searched.
     */
    private int _searchScope = SearchControls.SUBTREE_SCOPE;

    private String _filter;

    /**
     * Entries lacking this attribute are skipped by the person import, so it must exist on every
     * entry to import.
     */
    private ExternalIdField _externalIdField = new ExternalIdField("uid");

    private int _pageSize = DEFAULT_PAGE_SIZE;

    /**
     * Paging is on by default.
     */
    private boolean _pagingEnabled = true;

    public void setLdapTemplate(final LdapTemplate ldapTemplate) {
        _ldapTemplate = ldapTemplate;
    }

    public void setBaseDNList(final List<String> baseDNList) {
        _baseDNList = baseDNList;
    }

    public void setFilter(final String filter) {
        _filter = filter;
    }

    public void setSearchScope(final int searchScope) {
        _searchScope = searchScope;
    }

    public void setExternalIdField(final ExternalIdField externalIdField) {
        _externalIdField = externalIdField;
    }

    @Nonnull public LdapTemplate getLdapTemplate() {
        return _ldapTemplate;
    }

    @Nonnull public List<String> getBaseDNList() {
        return _baseDNList;
    }

    public int getSearchScope() {
        return _searchScope;
    }

    @Nonnull public String getFilter() {
        return _filter;
    }

    @Nonnull public ExternalIdField getExternalIdField() {
        return _externalIdField;
    }

    public int getPageSize() {
        return _pageSize;
    }

    public void setPageSize(final int pageSize) {
        _pageSize = pageSize;
    }

    public boolean isPagingEnabled() {
        return _pagingEnabled;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        _pagingEnabled = pagingEnabled;
    }
}
