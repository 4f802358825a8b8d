/*
 * Implements item role visibility storage on iBATIS by comparing wanted roles with stored ones.
 * setItemRoleVisibilities reads the current rows for the items in rolesPerItem, derives which
 * roles to add and which to remove, and applies all deletes and inserts in one builder batch.
 * Items that appear only in the origin-type map have all their roles removed. Reads partition the
 * item ids and return a multimap of item id to role.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityRoleDAO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisItemVisibilityRoleDAO implements ItemVisibilityRoleDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisItemVisibilityRoleDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("ItemVisibilityRole");
    }

    @Override
    public void setItemRoleVisibilities(Map<? extends ItemId, String> itemIdsAndOriginType,
            SetMultimap<? extends ItemId, String> rolesPerItem) {
        // Only items that still have wanted roles are read; items with none are covered by
        // deleteAllVisibilities.
        final ImmutableSetMultimap<ItemId, String> existing = getItemRoleVisibilities(rolesPerItem.keySet());
        final SetMultimap<? extends ItemId, String> newVisibilities = Multimaps2.difference(rolesPerItem, existing);
        final SetMultimap<ItemId, String> deleteVisibilities = Multimaps2.difference(existing, rolesPerItem);
        // Guava's Sets.difference is a view of origin-type items that have no wanted roles; for
        // map keys {i1, i2} and roles only for i1, it holds {i2}.
        final Sets.SetView<? extends ItemId> deleteAllVisibilities = Sets.difference(itemIdsAndOriginType.keySet(), rolesPerItem.keySet());
        _statementBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
            @Override
            public void execute(SqlMapClient sqlMapClient) throws SQLException {
                // Inside the batch, the full clears run first, then the per-role deletes, then the
                // inserts.
                deleteAllItemRoleVisibilities(deleteAllVisibilities);
                _statementBuilder.delete("deleteItemRoleVisibilities").partition(deleteVisibilities.entries());
                for (Map.Entry<? extends ItemId, Collection<String>> e : newVisibilities.asMap().entrySet()) {
                    ItemId itemId = e.getKey();
                    String originType = itemIdsAndOriginType.get(itemId);
                    // An item with new roles but no origin type in the map gets no inserts,
                    // although its deletions above still run.
                    if (originType != null) {
                        for (String role : e.getValue()) {
                            insertItemRoleVisibility(itemId, role, originType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void insertItemRoleVisibility(ItemId itemId, String role, String originType) {
        _statementBuilder.insertDbSpecific("insertItemRoleVisibility").param("itemId", itemId, "role",
                role, "originType", originType);
    }

    @Nonnull
    private ImmutableSetMultimap<ItemId, String> getItemRoleVisibilities(Set<? extends ItemId> itemIds) {
        // Rows are collected into a multimap keyed by the itemId column with role values.
        return _statementBuilder.select("getItemRoleVisibilities").partition(itemIds).asSetMultimap("itemId",
                "role");
    }

    // For tests only
    @Override
    public ImmutableSet<String> getItemRoleVisibilities(ItemId itemId) {
        // Guava's ImmutableSetMultimap.get returns an empty set, not null, for an item without
        // rows.
        return getItemRoleVisibilities(ImmutableSet.of(itemId)).get(itemId);
    }

    @Override
    public void deleteAllItemRoleVisibilities(Set<? extends ItemId> itemIds) {
        _statementBuilder.delete("deleteAllItemRoleVisibilities").partition(itemIds);
    }

}
