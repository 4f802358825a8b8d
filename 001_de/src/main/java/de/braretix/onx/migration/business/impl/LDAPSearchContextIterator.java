/*
 * Reads LDAP search results for each base DN of a search context and exposes them as an iterator
 * of result batches. getImportModelsFromContext creates one iterator per base DN and chains them
 * in base-DN order. It uses the paged LDAPSearchContextIterator or, when paging is off, the
 * single-shot LDAPSearchContextNoPagingIterator. A paged iterator holds its own read-only
 * directory context inside a SingleContextSource, so every page request runs on the same
 * connection. Each computeNext call requests one page, passing the previous page's cookie. The
 * context is destroyed once no further cookie comes back or a search error ends the walk. If
 * advancing the chain throws, a wrapper closes every paged context.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.migration.business.ImportException;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.core.support.SingleContextSource;
import org.springframework.ldap.filter.Filter;

/**
 * Produces one list per LDAP page for a single base DN; a page whose entries all map to null
 * yields an empty list rather than ending iteration.
 */
public final class LDAPSearchContextIterator<T> extends AbstractIterator<List<T>> {

    private final SingleContextSource _singleContextSource;

    /**
     * Null until the first page is fetched; its cookie both drives the next request and decides
     * when the search is finished.
     */
    private JuCoPagedResult<T> _previousResult;

    /**
     * Bound to the single context so that every page request reuses the connection the paging
     * cookie belongs to.
     */
    private final LdapTemplate _ldapTemplate;

    private final InternalLDAPSearchContext _searchContext;

    private final String _baseDN;

    private final AbstractContextMapper<T> _attributeMapper;

    private LDAPSearchContextIterator(@Nonnull final String baseDN, @Nonnull final InternalLDAPSearchContext searchContext,
        @Nonnull final AbstractContextMapper<T> attributeMapper) {
        _searchContext = searchContext;
        _baseDN = baseDN;
        _attributeMapper = attributeMapper;

        // Acquired eagerly, so a connection failure surfaces during construction as a
        // RuntimeException, which the factory wraps.
        final DirContext context = searchContext.getLdapTemplate().getContextSource().getReadOnlyContext();
        // assume that each search context uses a different single context source so that
        // each has its own underlying context that is not closed after the ldap template has used it
        _singleContextSource = new SingleContextSource(context);

        _ldapTemplate = new LdapTemplate(_singleContextSource);
        // Partial-result exceptions are ignored instead of ending the page search.
        _ldapTemplate.setIgnorePartialResultException(true);

        if (IMPORT_LOG.isInfoEnabled()) {
            IMPORT_LOG.info("* Starting ldap search with BaseDN {} and filter {}", baseDN, searchContext.getFilter());
        }
    }

    @Override
    protected List<T> computeNext() {
        // Fetches on the first call or while the last page carried a non-null cookie. For example,
        // with page size 1000 and 2500 matching entries, three calls return 1000, 1000 and 500
        // entries; the last page's cookie value is expected to be null, so the fourth call closes
        // the context and ends the data.
        if (_previousResult == null || _previousResult.getCookie().getCookie() != null) {
            try {
                final JuCoPagedResult<T> pagedResult = searchNextPage(_baseDN, _searchContext.getFilter(),
                        _searchContext.getSearchControl(), _ldapTemplate, _searchContext.getPageSize());

                final List<T> importedResultList = pagedResult.getResultList();

                _previousResult = pagedResult;

                return importedResultList;
            } catch (final NameNotFoundException e) {
                IMPORT_LOG.error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
            } catch (final NamingException e) {
                // abort processing this DN because an exception occurred during iteration.
                IMPORT_LOG.error("Error while retrieving next batch for  " + _baseDN
                    + " and filter " + _searchContext.getFilter() + ". Abort processing for this DN.", e);
                // The context is released before rethrowing; the outer wrapper then closes the
                // remaining sources as well.
                closeContext();
                throw e;
            }
        }
        if (IMPORT_LOG.isInfoEnabled()) {
            IMPORT_LOG.info("* No more results with baseDN {} and filter {}", _baseDN, _searchContext.getFilter());
        }
        closeContext();
        return endOfData();
    }

    private void closeContext() {
        // close the underlying context
        if (_singleContextSource != null) {
            _singleContextSource.destroy();
        }
    }

    @Nonnull private JuCoPagedResult<T> searchNextPage(@Nonnull final String baseDN, @Nullable final Filter filter,
            @Nonnull final SearchControls searchControls, @Nonnull final LdapTemplate ldapTemplate, int pageSize) {
        // No cookie on the first request, so the server starts from the beginning of the result
        // set.
        final PagedResultsCookie cookie = _previousResult != null ? _previousResult.getCookie() : null;
        final PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(pageSize, cookie);

        final String filterString = filter != null ? filter.encode() : null;
        // Entries the mapper rejected with null are removed, so a batch can be shorter than the
        // page size or empty.
        final ImmutableList<T> importedResultList = FluentIterable.from(
            ldapTemplate.search(baseDN, filterString, searchControls, _attributeMapper, processor)
        ).filter(Predicates.notNull()).toList();

        // Read after the search, when the processor holds the cookie the server returned for this
        // page.
        return new JuCoPagedResult<T>(importedResultList, processor.getCookie());
    }

    /**
     * Builds every per-DN iterator up front, so each paged one already holds an open context; any
     * failure while building is reported as an ImportException.
     */
    @Nonnull
    public static <T> Iterator<List<T>> getImportModelsFromContext(@Nonnull final InternalLDAPSearchContext searchContext,
            @Nonnull final AbstractContextMapper<T> attributeMapper) throws ImportException {
        IMPORT_LOG.info("Number of baseDN: " + searchContext.getBaseDNs().size());
        IMPORT_LOG.info("Search scope: " + searchContext.getSearchControl().getSearchScope());
        IMPORT_LOG.info("Paging: {} (page size {}) ", searchContext.isPagingEnabled(), searchContext.getPageSize());
        IMPORT_LOG.info("Filter: {}", searchContext.getFilter());

        final List<Iterator<List<T>>> sources = Lists.newArrayList();
        for (String baseDN : searchContext.getBaseDNs()) {
            try {
                if (searchContext.isPagingEnabled()) {
                    sources.add(new LDAPSearchContextIterator<T>(baseDN, searchContext, attributeMapper));
                } else {
                    sources.add(new LDAPSearchContextNoPagingIterator<T>(baseDN, searchContext, attributeMapper));
                }
            } catch (final RuntimeException ex) {
                // Contexts already opened for earlier base DNs are closed before the failure is
                // reported with the offending DN.
                closeAll(sources);
                throw new ImportException("Import of baseDn " + baseDN + " failed", ex);
            }
        }
        // Sources are drained strictly in base-DN order; a paged source closes its own context
        // when it ends, while later ones stay open until reached.
        final Iterator<List<T>> concatenated = Iterators.concat(sources.iterator());
        // Any runtime failure while advancing closes all paged contexts before it propagates, so
        // an aborted import does not leave connections open.
        return new AbstractIterator<List<T>>() {
            @Override
            protected List<T> computeNext() {
                try {
                    return concatenated.hasNext() ? concatenated.next() : endOfData();
                } catch (final RuntimeException ex) {
                    closeAll(sources);
                    throw ex;
                }
            }
        };
    }

    /**
     * Only paged iterators own a context; unpaged ones use the search context's shared template
     * and have nothing to close here.
     */
    private static void closeAll(@Nonnull final List<? extends Iterator<?>> sources) {
        for (final Iterator<?> source : sources) {
            if (source instanceof LDAPSearchContextIterator) {
                ((LDAPSearchContextIterator<?>) source).closeContext();
            }
        }
    }

    /**
     * Runs one unpaged search per base DN through the search context's own template and returns
     * all results as a single batch.
     */
    private static final class LDAPSearchContextNoPagingIterator<T>
            extends AbstractIterator<List<T>> {

        private final InternalLDAPSearchContext _searchContext;

        private final String _baseDN;

        private final AbstractContextMapper<T> _attributeMapper;

        /**
         * Set in the finally block, so the search is attempted at most once even when it throws.
         */
        private boolean _executed = false;

        private LDAPSearchContextNoPagingIterator(@Nonnull final String baseDN,
                @Nonnull final InternalLDAPSearchContext searchContext,
                @Nonnull final AbstractContextMapper<T> attributeMapper) {
            _searchContext = searchContext;
            _baseDN = baseDN;
            _attributeMapper = attributeMapper;

            if (IMPORT_LOG.isInfoEnabled()) {
                IMPORT_LOG.info("* Starting unpaged ldap search with BaseDN {} and filter {}", baseDN, searchContext.getFilter());
            }
        }

        @Override
        protected List<T> computeNext() {
            if (!_executed) {
                try {
                    String filterString = null;

                    final Filter filter = _searchContext.getFilter();
                    if (filter != null) {
                        filterString = filter.encode();
                    }

                    // Unlike the paged path, null results from the mapper are not removed from
                    // this list.
                    final List<T> importedResultList =
                        _searchContext.getLdapTemplate().search(_baseDN, filterString, _searchContext.getSearchControl().getSearchScope(),
                            _attributeMapper);

                    return importedResultList;
                } catch (final NameNotFoundException e) {
                    // A missing base DN ends this source with no batch; other exceptions propagate
                    // to the caller.
                    IMPORT_LOG.error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
                }finally {
                    _executed = true;
                }
            }
            return endOfData();
        }
    }
}
