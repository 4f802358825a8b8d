/*
 * Stores and reads dynamic attribute values per entity through iBatis statements in the
 * EntityDynamicAttribute namespace, with one row per value plus its position in the value list.
 * Writes go through the batch helper. Reads are partitioned over the given entity ids and
 * regrouped into one object per entity and attribute. Deletes are limited to a given set of
 * attribute ids. The id lookup by values uses the statement builder from the factory, while the
 * other methods use the shared SqlMapClient.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.BatchStatementProcessor;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntityDynamicAttribute;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link EntityDynamicAttributeDAO}.
 */
@Repository
public class IbatisEntityDynamicAttributeDAO implements EntityDynamicAttributeDAO {
	/**
	 * Prefix joined to each statement id, giving ids such as
	 * "EntityDynamicAttribute.insertDynamicAttribute".
	 */
	private static final String NAMESPACE = "EntityDynamicAttribute.";

	/**
	 * Field-injected, so it is still null inside the constructor and only usable once wiring has
	 * finished.
	 */
	@Autowired
	@Qualifier("sqlMapClient")
	private SqlMapClient _sqlMapper;

	private final IbatisStatementBuilder _ibatisBuilder;

	public IbatisEntityDynamicAttributeDAO(
			@Nonnull final StatementBuilderFactory statementBuilderFactory) {
		_ibatisBuilder = statementBuilderFactory
				.ibatisStatementBuilder("EntityDynamicAttribute");
	}

	@Override
	public void insertAttributes(final List<EntityDynamicAttribute> attributes) {
		// Attributes go to the batch helper with 1000 as its batch size, and the processor below
		// runs once per attribute, issuing one insert per value.
		IbatisDAOUtil.executeInBatch(_sqlMapper,
				attributes, 1000,
				new BatchStatementProcessor<EntityDynamicAttribute>() {
					@Override
					public void process(final SqlMapClient client,
							final EntityDynamicAttribute attr)
							throws SQLException {
						// Each value becomes its own row, numbered from 0 in list order: values
						// ["red","blue"] give rows at positions 0 and 1, and an empty value list
						// inserts nothing.
						int position = 0;
						for (final String value : attr.getValues()) {
							final DBEntityDynamicAttribute dbAttr = new DBEntityDynamicAttribute(
									attr.getEntityId(), attr.getAttributeId(),
									value, position);
							client.insert(NAMESPACE
									+ "insertDynamicAttribute", dbAttr);
							position++;
						}
					}

				});
	}

	@Override
	public ImmutableListMultimap<EntityId, EntityDynamicAttribute> getDynamicAttributesForEntities(
			final Set<EntityId> entityIds) {
		// Rows come back keyed by entity id, so entities without rows are absent from the result
		// rather than mapped to an empty list.
		final ImmutableListMultimap<EntityId, DBEntityDynamicAttribute> dbResults =
				IbatisDAOUtil.wrappedPartitionQueryForMultimap(
						_sqlMapper, NAMESPACE
								+ "selectDynamicAttributesForEntities",
						"entityId", entityIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
		final ImmutableListMultimap.Builder<EntityId, EntityDynamicAttribute> resultBuilder =
				ImmutableListMultimap.builder();
		for (final Map.Entry<EntityId, Collection<DBEntityDynamicAttribute>> entry : dbResults.asMap()
				.entrySet()) {

			// Regroups one entity's rows by attribute id, keeping row order, so rows (A,"x") and
			// (A,"y") become one attribute A with values ["x","y"].
			final ImmutableListMultimap.Builder<DynamicAttributeId, String> valuesMap =
					ImmutableListMultimap
							.builder();

			for (final DBEntityDynamicAttribute attribute : entry.getValue()) {
				final String attributeValue = attribute.getValue();
				// Null values are dropped, so an attribute whose rows all hold null produces no
				// attribute object at all.
				if (attributeValue != null) {
					valuesMap
							.put(attribute
							.getAttributeId(), attributeValue);
				}
			}
			for (final Map.Entry<DynamicAttributeId, Collection<String>> valuesMapEntry : valuesMap
					.build().asMap().entrySet()) {
				resultBuilder
						.put(entry.getKey(), new EntityDynamicAttribute(
								entry
								.getKey(),
								valuesMapEntry
								.getKey(), ImmutableList
								.copyOf(valuesMapEntry
										.getValue())));
			}
		}
		return resultBuilder.build();
	}

	@Override
	public void deleteAttributesForEntity(final EntityId entityId,
			final ImmutableSet<DynamicAttributeId> configuredDynamicAttributeIds) {
		// With no attribute ids nothing is deleted, and the statement never runs with an empty id
		// list.
		if (configuredDynamicAttributeIds.isEmpty()) {
			return;
		}
		IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteForEntity", ImmutableMap
				.of("entityId", entityId, "attributeIds",
						IbatisDAOUtil.toIbatisList(configuredDynamicAttributeIds)));

	}

	@Override
	public ImmutableSet<EntityId> getEntityIdsWithDynamicAttributes(
			final Iterable<DynamicAttributeId> entityDynamicAttributeIds,
			final Set<String> values) {
		// Matching entity ids are collapsed into a set, so an entity matching several ids or values
		// appears once.
		return _ibatisBuilder.selectDbSpecific("selectEntityIdsWithDynamicAttributes")
				.param("ids", IbatisDAOUtil.toIbatisList(entityDynamicAttributeIds), "values",
						IbatisDAOUtil.toIbatisList(values))
				.asSet();
	}

}
