/*
 * Stores per-person read dates of items through the DAO, with reads going through an
 * Ehcache-backed relational cache keyed by person and item. The cache accessor serves hits and
 * loads misses from the DAO in one batch. markRead writes first and then invalidates that single
 * pair. deleteReadEntries and any change of the workstream read configuration property clear the
 * whole cache. Monitor counters record requests, cache misses, marks and deletes together with
 * their sizes.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.cache.AbstractRelationalCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamReadDataService;
import de.braretix.onx.workstream.business.WorkstreamReadMonitor;
import de.braretix.onx.workstream.integration.persistence.WorkstreamReadDAO;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkstreamReadDataServiceImpl implements WorkstreamReadDataService {

  private final WorkstreamReadDAO _workstreamReadDAO;
  private final WorkstreamReadByPersonAndItemCacheAccessor _byPersonAndItemCacheAccessor;
  private final WorkstreamReadMonitor _workstreamReadMonitor;

  /**
   * The cache region name is the constant's name, capped at 20000 elements.
   */
  @SuppressWarnings("javadoc")
  public static enum WorkstreamReadEhcacheName implements EhCacheName {
    BY_PERSON_AND_ITEM;

    @Override
    public String getCacheName() {
      return name();
    }

    @Override
    public int getMaxElements() {
      return 20000;
    }

  }

  /**
   * Caches cells mapping (person, item) to a read date; getFromDatabase is called with only the
   * pairs the cache missed.
   */
  private static class WorkstreamReadByPersonAndItemCacheAccessor
      extends AbstractRelationalCacheAccessor<WorkstreamReadEhcacheName, PersonId, ItemId, DateTime> {

    private final WorkstreamReadDAO _dao;
    private final WorkstreamReadMonitor _workstreamReadMonitor;

    protected WorkstreamReadByPersonAndItemCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final WorkstreamReadDAO dao,
        @Nonnull final WorkstreamReadMonitor workstreamReadMonitor) {
      super(cache, WorkstreamReadEhcacheName.BY_PERSON_AND_ITEM);
      _dao = dao;
      _workstreamReadMonitor = workstreamReadMonitor;
    }

    @Override
    protected String keyToString(final PersonId left, final ItemId right) {
      // The cache key joins the string forms of both ids with an underscore.
      return left + "_" + right;
    }

    @Override
    public ImmutableTable<PersonId, ItemId, DateTime> getFromDatabase(final ImmutableSetMultimap<PersonId, ItemId> personsAndItems) {
      // One miss counter per batch, plus the number of person-item pairs that had to be loaded.
      _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_CACHE_MISS);
      _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_CACHE_MISS_PARAMS, personsAndItems.size());
      return _dao.getByPersonsAndItems(personsAndItems);
    }
  }

  @Autowired
  @ParametersAreNonnullByDefault
  public WorkstreamReadDataServiceImpl(final WorkstreamReadDAO workstreamReadDAO, final EhcacheClient cache,
      final WorkstreamReadMonitor workstreamReadMonitor, Settings settings) {
    _workstreamReadDAO = workstreamReadDAO;
    _workstreamReadMonitor = workstreamReadMonitor;
    // The accessor shares the same DAO and monitor instances as the service.
    _byPersonAndItemCacheAccessor = new WorkstreamReadByPersonAndItemCacheAccessor(cache, workstreamReadDAO, workstreamReadMonitor);

    // The listener ignores what changed; any change of the property drops all cached read dates.
    settings.getWorkstreamReadConfigProperty().addSuperopertyChangeListener(listener -> {
      _byPersonAndItemCacheAccessor.invalidateAll();
    });
  }

  @Override
  public void markRead(final PersonId personId, final ItemId itemId, final DateTime readDate) {
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_MARK_READ);
    _workstreamReadDAO.markRead(personId, itemId, readDate);
    // Invalidating after the DAO write makes the next read of this pair reload the stored date
    // instead of returning a stale cached one.
    _byPersonAndItemCacheAccessor.invalidateKey(personId, itemId);
  }

  @Override
  public ImmutableTable<PersonId, ItemId, DateTime> getByPersonsAndItems(SetMultimap<? extends PersonId, ? extends ItemId> personsAndItems) {
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_REQUEST);
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_REQUEST_PARAMS, personsAndItems.size());
    return _byPersonAndItemCacheAccessor.getTable(personsAndItems);
  }

  @Override
  public void deleteReadEntries(Set<PersonId> personIds, Set<? extends ItemId> itemIds) {
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_DELETE);
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_DELETE_PERSONS, personIds.size());
    _workstreamReadMonitor.count(WorkstreamReadMonitor.What.WORKSTREAM_READ_DELETE_ITEMS, itemIds.size());
    // Counters are recorded even when both sets are empty, but then no delete is issued.
    if (personIds.isEmpty() && itemIds.isEmpty()) {
      return;
    }
    _workstreamReadDAO.deleteReadEntries(personIds, itemIds);
    // A delete can touch many pairs across persons and items, so the whole cache is cleared rather
    // than single keys.
    _byPersonAndItemCacheAccessor.invalidateAll();
  }
}
