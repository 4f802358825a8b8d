/*
 * Walks LDAP search results and hands them to the caller as lists of mapped objects. The static
 * factory builds one iterator per configured base DN and chains them, so callers see the DNs one
 * after another. A DN uses either this paged iterator or the nested one that runs a single unpaged
 * search. A paged iterator keeps the cookie of its last page and asks for another page only while
 * that cookie is non-null. All its pages run over one read-only context, which is closed when its
 * results end or a search fails.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.Iterator;
import java.util.List;

import javax.naming.directory.SearchControls;

import org.jspecify.annotations.Nullable;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.core.support.SingleContextSource;
import org.springframework.ldap.filter.Filter;

public final class LDAPSearchContextIterator<T> extends AbstractIterator<List<T>>
{

  // Fields =============================================
  @Nullable
  private JuCoPagedResult<T> _previousResult;
  private final String _baseDN;
  private final LdapTemplate _ldapTemplate;
  private final AbstractContextMapper<T> _attributeMapper;
  private final InternalLDAPSearchContext _searchContext;
  /**
   * Wraps one read-only directory context, so every page of this search goes over the same
   * connection; paged-results cookies are only valid on the connection that returned them.
   */
  private final SingleContextSource _singleContextSource;

  // Constructors =======================================
  private LDAPSearchContextIterator(final String baseDN,
    final InternalLDAPSearchContext searchContext,
    final AbstractContextMapper<T> attributeMapper)
  {
    _searchContext = searchContext;
    _baseDN = baseDN;
    _attributeMapper = attributeMapper;
    // The context is opened here, at construction, and stays open until closeContext runs at end
    // of data or on a failure.
    _singleContextSource = new SingleContextSource(searchContext.getLdapTemplate()
      .getContextSource()
      .getReadOnlyContext());
    _ldapTemplate = new LdapTemplate(_singleContextSource);
    // LDAP partial-result exceptions, such as those raised for referrals, are ignored instead of
    // ending the search with an error.
    _ldapTemplate.setIgnorePartialResultException(true);
    if (PersonImportService.IMPORT_LOG.isInfoEnabled())
      {
        PersonImportService.IMPORT_LOG.info("* Starting ldap search with BaseDN {} and filter {}",
          baseDN,
          searchContext.getFilter());
      }
  }

  @Override
  @Nullable
  protected List<T> computeNext()
  {
    // The first call always searches; later calls search again only while the last response
    // carried a non-null cookie, which is how the server signals more pages. With page size 100
    // and 250 entries that all map to non-null objects, calls one to three return 100, 100 and 50
    // items, the third cookie is null, and the fourth call ends iteration.
    if (_previousResult == null || _previousResult.getCookie().getCookie() != null)
      {
        try
          {
            final JuCoPagedResult<T> pagedResult = searchNextPage(_baseDN,
              _searchContext.getFilter(),
              _searchContext.getSearchControl(),
              _ldapTemplate,
              _searchContext.getPageSize());
            final List<T> importedResultList = pagedResult.getResultList();
            _previousResult = pagedResult;
            // An empty page is returned as an empty list, not as end of data; only the cookie
            // decides when iteration stops.
            return importedResultList;
          }
        catch (final NameNotFoundException e)
          {
            // A missing base DN is logged and control falls through to the end-of-data path below,
            // which closes the context, so the chained iteration moves on to the next DN.
            PersonImportService.IMPORT_LOG
              .error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
          }
        catch (final NamingException e)
          {
            PersonImportService.IMPORT_LOG
              .error("Error while retrieving next batch for  " + _baseDN + " and filter "
                + _searchContext.getFilter() + ". Abort processing for this DN.", e);
            // Other naming errors close this iterator's context before rethrowing; the wrapper
            // built by the factory then closes the contexts of the other DNs too.
            closeContext();
            throw e;
          }
      }

    if (PersonImportService.IMPORT_LOG.isInfoEnabled())
      {
        PersonImportService.IMPORT_LOG.info("* No more results with baseDN {} and filter {}",
          _baseDN,
          _searchContext.getFilter());
      }
    closeContext();
    return endOfData();
  }

  private void closeContext()
  {
    if (_singleContextSource != null)
      {
        _singleContextSource.destroy();
      }
  }

  /**
   * Fetches the next page of results, continuing from the cookie of the previous page.
   */
  private JuCoPagedResult<T> searchNextPage(final String baseDN,
    @Nullable
    final Filter filter,
    final SearchControls searchControls,
    final LdapTemplate ldapTemplate,
    final int pageSize)
  {
    // With no cookie, as on the first call, the server returns the first page.
    final PagedResultsCookie cookie = _previousResult != null ? _previousResult.getCookie() : null;
    final PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(pageSize,
      cookie);
    final String filterString = filter != null ? filter.encode() : null;
    // Entries the mapper turns into null are dropped, so a page may hold fewer items than the page
    // size even when more pages follow.
    final ImmutableList<T> importedResultList = FluentIterable
      .from(ldapTemplate.search(baseDN, filterString, searchControls, _attributeMapper, processor))
      .filter(Predicates.notNull())
      .toList();
    // After the search the processor holds the response cookie, and the next call sends that
    // cookie.
    return new JuCoPagedResult<>(importedResultList, processor.getCookie());
  }

  /**
   * Logs the search settings, then builds every per-DN iterator up front. Paged iterators open
   * their read-only contexts at this point, while the searches only run as the returned iterator
   * is consumed. With no base DNs the result is empty at once.
   */
  public static <T> Iterator<List<T>> getImportModelsFromContext(
    final InternalLDAPSearchContext searchContext, final AbstractContextMapper<T> attributeMapper)
    throws ImportException
  {
    PersonImportService.IMPORT_LOG
      .info("Number of baseDN: " + searchContext.getBaseDNs().size());
    PersonImportService.IMPORT_LOG
      .info("Search scope: " + searchContext.getSearchControl().getSearchScope());
    PersonImportService.IMPORT_LOG.info("Paging: {} (page size {}) ",
      searchContext.isPagingEnabled(), searchContext.getPageSize());
    PersonImportService.IMPORT_LOG.info("Filter: {}", searchContext.getFilter());
    final List<Iterator<List<T>>> sources = Lists.newArrayList();
    for (final String baseDN : searchContext.getBaseDNs())
      {
        try
          {
            if (searchContext.isPagingEnabled())
              {
                sources.add(new LDAPSearchContextIterator<>(baseDN, searchContext, attributeMapper));
              }
            else
              {
                sources.add(new LDAPSearchContextNoPagingIterator<>(baseDN, searchContext,
                  attributeMapper));
              }
          }
        catch (final RuntimeException ex)
          {
            // Only failures while building an iterator land here, for example when the read-only
            // context cannot be obtained. The contexts already opened are closed.
            closeAll(sources);
            throw new ImportException("Import of baseDn " + baseDN + " failed", ex);
          }
      }
    // Chains the per-DN iterators in list order; each one is advanced only after the one before it
    // has ended.
    final Iterator<List<T>> concatenated = Iterators.concat(sources.iterator());
    return new AbstractIterator<List<T>>()
    {
      @Override
      @Nullable
      protected List<T> computeNext()
      {
        try
          {
            // Calling hasNext on the chain is what triggers the next search, so search failures
            // surface here and reach the catch below.
            return concatenated.hasNext() ? concatenated.next() : endOfData();
          }
        catch (final RuntimeException ex)
          {
            // A failing base DN also closes the contexts opened for the others.
            closeAll(sources);
            throw ex;
          }
      }
    };
  }

  private static void closeAll(final List<? extends Iterator<?>> sources)
  {
    for (final Iterator<?> source : sources)
      {
        // Only paged iterators hold their own context; unpaged ones use the search context's
        // shared template and have nothing to close.
        if (source instanceof LDAPSearchContextIterator)
          {
            ((LDAPSearchContextIterator<?>) source).closeContext();
          }
      }
  }

  /**
   * Runs one unpaged search for its base DN, returns the whole result as a single list and then
   * ends.
   */
  private static final class LDAPSearchContextNoPagingIterator<T> extends AbstractIterator<List<T>>
  {
    private final String _baseDN;
    private final AbstractContextMapper<T> _attributeMapper;
    private final InternalLDAPSearchContext _searchContext;
    private boolean _executed = false;

    private LDAPSearchContextNoPagingIterator(final String baseDN,
      final InternalLDAPSearchContext searchContext,
      final AbstractContextMapper<T> attributeMapper)
    {
      _searchContext = searchContext;
      _baseDN = baseDN;
      _attributeMapper = attributeMapper;
      if (PersonImportService.IMPORT_LOG.isInfoEnabled())
        {
          PersonImportService.IMPORT_LOG.info(
            "* Starting unpaged ldap search with BaseDN {} and filter {}", baseDN,
            searchContext.getFilter());
        }
    }

    @Override
    @Nullable
    protected List<T> computeNext()
    {
      // The flag makes the search run at most once: the first call returns the full result and any
      // later call ends iteration.
      if (!_executed)
        {
          try
            {
              String filterString = null;
              final Filter filter = _searchContext.getFilter();
              if (filter != null)
                {
                  filterString = filter.encode();
                }
              // Uses the search context's own template and only the scope from its search
              // controls, with no paging processor.
              return _searchContext.getLdapTemplate().search(_baseDN,
                filterString, _searchContext.getSearchControl().getSearchScope(), _attributeMapper);
            }
          catch (final NameNotFoundException e)
            {
              PersonImportService.IMPORT_LOG
                .error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
            }
          finally
            {
              // Set in finally, so after a missing base DN is logged this iterator still ends on
              // the next line, and a rethrown naming error leaves it marked as executed.
              _executed = true;
            }
        }
      return endOfData();
    }
  }
}
