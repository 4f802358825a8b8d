/*
 * Stores item view counters through iBatis statements in the Analytics namespace. Reads go through
 * getCounts, which turns a set of ids into an id-to-count map. Writes first read the current rows
 * for all ids, then insert or update each counter inside one transaction and statement batch.
 */
package de.braretix.onx.analytics.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.analytics.integration.persistence.AnalyticsDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;

@Repository
@ParametersAreNonnullByDefault
public class IbatisAnalyticsDAO implements AnalyticsDAO {

  private final TransactionHelper _transactionHelper;
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisAnalyticsDAO(
      StatementBuilderFactory statementBuilderFactory,
      TransactionHelper transactionHelper) {

    _transactionHelper = transactionHelper;

    // The statements used below, getItemViews, insertViewCounter and increaseViewCounter, resolve
    // against this namespace.
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("Analytics");
  }

  @Nonnull
  private ImmutableMap<ItemId, Integer> getCounts(Set<? extends ItemId> item) {
    // Ids with no stored row are absent from the returned map; callers read that absence as zero
    // or as a reason to insert.
    return _statementBuilder.<ItemId, Integer>select("getItemViews")
            .<ItemId>partition(item)
            .asMap("itemId", "count");
  }

  @Override
  public int getItemViews(ItemId itemId) {
    Integer viewCount = getCounts(ImmutableSet.of(itemId)).get(itemId);
    // An item never counted has no row, so its lookup yields null and is reported as 0.
    if(viewCount == null) {
      return 0;
    }
    else {
      return viewCount;
    }
  }

  @Override
  public void increaseViewCounters(Multiset<? extends ItemId> items) {
    _transactionHelper.doInTransactionWithoutResult((TransactionStatus tx) ->
            _statementBuilder.batch((@SuppressWarnings("unused") SqlMapClient sqlmapClient) -> {

              // Existing rows are read once for the distinct ids before any write, so each element
              // is decided against the state at the start of the batch.
              ImmutableMap<ItemId, Integer> counts = getCounts(items.elementSet());

              items.entrySet().forEach((Multiset.Entry<? extends ItemId> entry) -> {
                int count = entry.getCount();
                if(count > 0) {
                  ItemId element = entry.getElement();
                  ImmutableMap<String, ?> m = ImmutableMap.of("itemId", element, "count", count);
                  // Example: for {a×3, b×1} where only a has a row, a gets increaseViewCounter
                  // with count 3 and b gets insertViewCounter with count 1; an empty multiset
                  // writes nothing.
                  if(!counts.containsKey(element)) {
                    _statementBuilder.<Object> insert("insertViewCounter")
                            .param(m);
                  }
                  else {
                    _statementBuilder.update("increaseViewCounter")
                            .param(m);
                  }
                }
              });
            }));
  }
}
