/*
 * Stores and reads string triples of name, key and value through statements in the
 * "MigrationMapping." namespace. Reads return multimaps because one key can map to several values.
 * Lookups by a single key, by many keys of one name, or by many name-and-key pairs all go through
 * getByNamesAndKeys. That method rebuilds each result row's composite key with a probing function.
 * Methods that take a collection return empty results or do nothing when it is empty, without
 * running a statement.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.migration.integration.persistence.MigrationMappingDAO;
import de.braretix.onx.migration.shared.server.model.MigrationMappingNameAndKey;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisMigrationMappingDAOImpl implements MigrationMappingDAO {
    /**
     * These strings serve as parameter names in the maps sent to the statements and as column
     * names probed in result rows.
     */
    private static final String NAME = "migration_name";
    private static final String KEY = "migration_key";
    private static final String VALUE = "migration_value";

    private static final String NAMESPACE = "MigrationMapping.";
    /**
     * Builds the multimap key for each result row from its name and key columns. It returns null
     * if either column is absent or null.
     */
    private static final Function<Object, MigrationMappingNameAndKey> MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION
            = new Function<Object, MigrationMappingNameAndKey>() {
        @Override
        public MigrationMappingNameAndKey apply(final Object input) {
            final String name = (String) IbatisDAOUtil.probe(input, NAME);
            if (name == null) {
                return null;
            }
            final String key = (String) IbatisDAOUtil.probe(input, KEY);
            if (key == null) {
                return null;
            }
            return new MigrationMappingNameAndKey(name, key);
        }
    };

    /**
     * Injected by field with the client bean qualified as "sqlMapClient".
     */
    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    @Override
    public void insertMapping(final String name, final String key, final String value) {
        // ImmutableMap.of rejects null values, so name, key and value must all be non-null.
        IbatisDAOUtil.wrappedInsert(this._sqlMapper, NAMESPACE + "insert", ImmutableMap.of(NAME, name, KEY, key, VALUE, value));
    }

    @Override
    public ImmutableSetMultimap<String, String> getByName(final String name) {
        // The key column becomes the multimap key and the value column its value. Two rows with
        // key k and values v1 and v2 give k -> {v1, v2}.
        return IbatisDAOUtil.wrappedQueryForSetMultiMap(this._sqlMapper, NAMESPACE + "getByName", KEY, VALUE, name);
    }

    @Override
    public ImmutableSetMultimap<String, String> getByNameAndKeys(final String name, final Iterable<String> keys) {
        // An empty or absent key collection returns an empty multimap without querying.
        if (CollectionUtil.isEmpty(keys)) {
            return ImmutableSetMultimap.of();
        }
        // Iterables.transform is lazy, so checkNotNull runs only when the keys are iterated for
        // the query, and a null key then throws NullPointerException.
        final Iterable<MigrationMappingNameAndKey> nameAndKeys =
                Iterables.transform(keys, new Function<String, MigrationMappingNameAndKey>() {
                    @Override
                    public MigrationMappingNameAndKey apply(final String input) {
                        return new MigrationMappingNameAndKey(name, Preconditions.checkNotNull(input));
                    }
                });
        final ImmutableSetMultimap<MigrationMappingNameAndKey, String> result = getByNamesAndKeys(nameAndKeys);
        final ImmutableSetMultimap.Builder<String, String> resultBuilder = ImmutableSetMultimap.builder();
        // The name is dropped from each composite key because every pair carries the same name.
        // Rows (n, k1, v1), (n, k1, v2) and (n, k2, v3) become k1 -> {v1, v2} and k2 -> {v3}.
        for (final Iterator i = result.entries().iterator(); i.hasNext(); ) {
            final Map.Entry<MigrationMappingNameAndKey, String> entry = (Map.Entry) i.next();
            final MigrationMappingNameAndKey nameAndKey = entry.getKey();
            resultBuilder.put(nameAndKey.getKey(), entry.getValue());
        }
        return resultBuilder.build();
    }

    @Override
    public void deleteByName(final String name) {
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteByName", name);
    }

    @Override
    public void deleteByNameAndKeys(final String name, final Iterable<String> key) {
        // An empty key collection returns early, so no delete statement is issued with an empty
        // list.
        if (CollectionUtil.isEmpty(key)) {
            return;
        }
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteByNameAndKey",
                ImmutableMap.of(NAME, name, KEY, IbatisDAOUtil.toIbatisList(key)));
    }

    @Override
    public ImmutableSet<String> getByNameAndKey(final String name, final String key) {
        final MigrationMappingNameAndKey mapKey = new MigrationMappingNameAndKey(name, key);
        // ImmutableSetMultimap.get returns an empty set, not null, when the key has no rows.
        return getByNamesAndKeys(Lists.newArrayList(mapKey)).get(mapKey);
    }

    @Override
    public ImmutableSet<String> getByNameAndValue(final String name, final String value) {
        return IbatisDAOUtil.wrappedQueryForImmutableSet(this._sqlMapper, NAMESPACE + "getByNameAndValue",
                ImmutableMap.of(NAME, name, VALUE, value));
    }

    @Override
    public ImmutableSetMultimap<MigrationMappingNameAndKey, String> getByNamesAndKeys(final Iterable<MigrationMappingNameAndKey> namesAndKeys) {
        // The empty check keeps the statement from running with an empty list and returns an empty
        // multimap instead.
        if (CollectionUtil.isEmpty(namesAndKeys)) {
            return ImmutableSetMultimap.of();
        }
        return IbatisDAOUtil.wrappedQueryForSetMultiMap(this._sqlMapper, NAMESPACE + "getByNamesAndKeys",
                MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION, VALUE, IbatisDAOUtil.toIbatisList(namesAndKeys));
    }
}
