/*
 * Keeps a property container in step with database rows through iBATIS SQL maps, and optionally
 * with peer processes over a group channel. `init` builds the SQL map client, clears the caches
 * and loads every base row and then every domain row into the container; after that it opens the
 * channel if peers are configured. Container change events are written to the database in one
 * transaction, stored in the caches and published to peers as serializable events. Peers apply
 * those events with the per-thread change flag switched off, so the changes are neither written
 * back nor re-sent. `setConfigurationTarget` must run before `init`, because loading reads and
 * fills `_container`.
 */
package de.braretix.superoperty;

import com.ellebex.simplegroup.Channel;
import com.ellebex.simplegroup.ChannelListener;
import com.ellebex.superoperty.BaseProperty;
import com.ellebex.superoperty.DomainProperty;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.configurator.SuperopertyConfigurator;
import com.ellebex.superoperty.event.ChangeType;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyContainerListener;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * Serves two roles: the container's configurator, which reacts to local changes, and the channel
 * listener, which applies changes received from peers.
 */
public class IbatisConfigurator implements SuperopertyConfigurator, ChannelListener {
    /**
     * Namespace prefixes for SQL map statement ids; for example `BASE_PROPERTY + "insert"` becomes
     * `"BaseProperty.insert"`.
     */
    private static final String DOMAIN_PROPERTY = "DomainProperty.";
    private static final String BASE_PROPERTY = "BaseProperty.";
    private static final Logger LOG = LoggerFactory.getLogger(IbatisConfigurator.class);
    private SuperopertyContainer _container;
    private DataSource _dataSource;
    private SqlMapClient _sqlMapClient;
    private String _containerName;
    private String _peerGroupConfiguration;
    /**
     * Used only when `init` creates the channel, so `setGroupPort` must be called before `init`.
     */
    private int _groupPort = 4711;
    /**
     * Chooses the SQL map resource; with the default, `doInitialConfiguration` loads
     * `Superoperty-postgresql.xml`.
     */
    private String _databaseType = "postgresql";
    private Channel _groupChannel;
    /**
     * Stored as the created and last-used version of rows; `loadAllProperties` and
     * `updateMetaProperty` compare rows against it.
     */
    private String _version = "unknown";
    /**
     * Per-thread flag that starts as TRUE. It is set to FALSE while loading and while applying a
     * peer message, so the listener and `notifyPeers` ignore the container events those steps fire
     * on the same thread.
     */
    private final ThreadLocal<Boolean> _changeHandlerActive = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };

    /**
     * Returns true for any value other than TRUE.
     */
    private boolean isChangeHandlerInactive() {
        return !Boolean.TRUE.equals(_changeHandlerActive.get());
    }

    // concurrent and immutable
    private final ConcurrentMap<String, ImmutableBaseProperty> _basePropertiesByName = Maps.newConcurrentMap();
    /**
     * Holds the same objects keyed by database id; domain rows refer to their base only by id, so
     * `modifyDomainProperty` resolves them through this map.
     */
    private final ConcurrentMap<Long, ImmutableBaseProperty> _basePropertiesById = Maps.newConcurrentMap();
    /**
     * The key is the two-element list built by `cacheKeyOf`, for example `[7L, "shop"]`; list
     * equality compares elements, so a newly built equal key finds the entry.
     */
    private final ConcurrentMap<ImmutableList<?>, ImmutableDomainProperty> _domainPropertiesByBasePropertyAndDomain = Maps
            .newConcurrentMap();

    /**
     * Writes a changed domain override inside a transaction, then caches it and broadcasts it. On
     * `SQLException` it only logs: the cache and peers are not updated, while the local container
     * keeps the new value.
     */
    private void modifyProperty(@Nonnull final DomainProperty property) {

        try {
            final ImmutableDomainProperty res = executeTransaction(new DatabaseTransaction<ImmutableDomainProperty>() {

                @Override
                public ImmutableDomainProperty execute() throws SQLException {
                    LOG.debug("modify property " + property.getMetaProperty().getName());
                    return syncToDB(property);
                }
            });
            // Caching happens after the commit, so the cache only holds values the transaction
            // wrote.
            addToCache(res);
            notifyPeers(new DomainPropertyModifiedEvent(res));

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        }

    }

    /**
     * Published after a locally defined meta property has been written; receivers rebuild the meta
     * property from the stored converter, description and inheritance.
     */
    private static final class MetaPropertyAddedEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final ImmutableBaseProperty _baseProperty;

        public MetaPropertyAddedEvent(@Nonnull final ImmutableBaseProperty baseProperty) {
            _baseProperty = baseProperty;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            // Caching first puts the id into `_basePropertiesById`, which later domain events for
            // this base depend on.
            configurator.addToCache(_baseProperty);
            // add meta property
            configurator.modifyBaseProperty(_baseProperty, true);

        }
    }

    /**
     * Carries the name and domain as well as the id, because the receiver looks up its container's
     * meta property by name.
     */
    private static final class RemoveOverridenPropertyEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final String _propertyName;
        private final Long _basePropertyId;
        private final String _domain;

        public RemoveOverridenPropertyEvent(@Nonnull final Long basePropertyId, @Nonnull final String propertyName,
                @Nonnull final String domain) {
            _basePropertyId = basePropertyId;
            _domain = domain;
            _propertyName = propertyName;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            // The cache entry is dropped even when the receiver's container has no such meta
            // property.
            configurator._domainPropertiesByBasePropertyAndDomain.remove(cacheKeyOf(_basePropertyId, _domain));
            final MetaProperty meta = configurator._container.getMetaProperty(_propertyName);
            if (meta != null) {
                final DomainProperty domain = configurator._container.getDomainPropertyOrNull(meta, _domain);
                if (domain != null) {
                    // Any container event this fires on the receiving thread is ignored, because
                    // `messageReceived` has switched the change flag off.
                    domain.clearLocalValue();
                }
            }

        }
    }

    /**
     * Published for both newly added and modified overrides.
     */
    private static class DomainPropertyModifiedEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final ImmutableDomainProperty _domainProperty;

        DomainPropertyModifiedEvent(@Nonnull final ImmutableDomainProperty res) {
            _domainProperty = res;

        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            // Applies the value carried in the event without reading the database; the base
            // property must already be cached by id, otherwise `modifyDomainProperty` logs and
            // skips it.
            configurator.modifyDomainProperty(_domainProperty);
            configurator.addToCache(_domainProperty);

        }

    }

    /**
     * Base-property counterpart; `withMeta` false means only the default value decides whether a
     * database update happens.
     */
    private void modifyProperty(@Nonnull final BaseProperty property) {

        try {
            final ImmutableBaseProperty res = executeTransaction(new DatabaseTransaction<ImmutableBaseProperty>() {

                @Override
                public ImmutableBaseProperty execute() throws SQLException {
                    LOG.debug("modify property " + property.getMetaProperty().getName());
                    return syncToDB(property, false);
                }
            });
            addToCache(res);
            notifyPeers(new BasePropertyModifiedEvent(res));

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        }

    }

    private static class BasePropertyModifiedEvent implements GroupChangeEvent {

        private static final long serialVersionUID = 1L;
        private final ImmutableBaseProperty _baseProperty;

        BasePropertyModifiedEvent(@Nonnull final ImmutableBaseProperty res) {
            _baseProperty = res;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            configurator.addToCache(_baseProperty);
            configurator.modifyBaseProperty(_baseProperty, false);

        }
    }

    /**
     * Registered by `setConfigurationTarget`; routes container events to the write-and-notify
     * methods.
     */
    private final SuperopertyContainerListener _changeListener = new SuperopertyContainerListener() {
        @Override
        public void metaPropertyDefined(final SuperopertyContainer source, final MetaProperty meta) {
            if (isChangeHandlerInactive()) {
                LOG.debug("ignoring change event because we are just loading..");
                return;
            }
            // A newly defined meta property starts a full initial sync of its base and overrides.
            setPropertyActive(meta);
        }

        @Override
        public void anyPropertyChange(final SuperopertyContainer source, final SuperopertyChangeEvent event) {
            if (isChangeHandlerInactive()) {
                LOG.debug("ignoring change event because we are just loading..");
                return;
            }
            final ChangeType eventType = event.getType();
            LOG.debug("handle event: {}", eventType);
            final Property property = event.getSource();
            // ADDED and REMOVED cast straight to `DomainProperty`; MODIFIED checks the type, and
            // property kinds other than these two are ignored.
            switch (eventType) {
            case ADDED:
                addOverrideProperty((DomainProperty) property);
                break;
            case REMOVED:
                removeOverrideProperty((DomainProperty) property);
                break;
            case MODIFIED:
                if (property instanceof DomainProperty) {
                    modifyProperty((DomainProperty) property);
                } else if (property instanceof BaseProperty) {
                    modifyProperty((BaseProperty) property);
                }
                break;
            default:
            }
        }
    };
    /**
     * Applied to the channel when `init` creates it; `setPingTime` also pushes a new value to an
     * open channel.
     */
    private int _pingTime = 42000;

    /**
     * A unit of work run by `executeTransaction`; its result is declared non-null.
     */
    static interface DatabaseTransaction<T> {
        @Nonnull
        T execute() throws SQLException;
    }

    /**
     * Serializable so the channel can publish it; `handleEvent` runs on the receiving side against
     * that side's configurator.
     */
    private static interface GroupChangeEvent extends Serializable {
        public void handleEvent(final @Nonnull IbatisConfigurator configurator);
    }

    /**
     * Same flow as `modifyProperty(DomainProperty)`: `syncToDB` inserts the row if none exists and
     * otherwise updates it.
     */
    private void addOverrideProperty(@Nonnull final DomainProperty property) {
        try {
            final ImmutableDomainProperty res = executeTransaction(new DatabaseTransaction<ImmutableDomainProperty>() {

                @Override
                public ImmutableDomainProperty execute() throws SQLException {
                    return syncToDB(property);
                }
            });
            addToCache(res);
            notifyPeers(new DomainPropertyModifiedEvent(res));

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        }

    }

    /**
     * Deletes the override row and tells peers to drop it. Without a cached base there is no id to
     * key on, so it returns silently.
     */
    private void removeOverrideProperty(@Nonnull final DomainProperty property) {
        final String propertyName = property.getMetaProperty().getName();
        final ImmutableBaseProperty base = _basePropertiesByName.get(propertyName);
        if (base == null) {
            // no cached base property, nothing to delete or announce
            return;
        }
        final Long basePropertyId = base.getId();
        final String domain = property.getDomain();
        // The cache entry is removed first, and the delete runs only if an entry was cached. An
        // override that is in the database but not in the cache is left in place.
        final ImmutableDomainProperty domProp = _domainPropertiesByBasePropertyAndDomain.remove(cacheKeyOf(
                basePropertyId, domain));
        if (domProp != null) {

            try {
                executeTransaction(new DatabaseTransaction<Integer>() {

                    @Override
                    public Integer execute() throws SQLException {
                        return _sqlMapClient.delete(DOMAIN_PROPERTY + "delete", new IbatisDomainProperty(domProp));
                    }
                });
            } catch (SQLException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        // Peers are told to drop the override even when nothing was cached or the delete failed.
        notifyPeers(new RemoveOverridenPropertyEvent(basePropertyId, propertyName, domain));

    }

    public void setContainerName(@Nonnull final String containerName) {
        _containerName = containerName;
    }

    public void setPeerGroupConfiguration(@Nonnull final String peerGroupConfiguration) {
        _peerGroupConfiguration = peerGroupConfiguration;
    }

    public void setGroupPort(final int groupPort) {
        _groupPort = groupPort;
    }

    public void setDataSource(@Nonnull final DataSource dataSource) {
        _dataSource = dataSource;
    }

    public void setDatabaseType(@Nonnull final String databaseType) {
        _databaseType = databaseType;
    }

    public void setVersion(@Nonnull final String version) {
        _version = version;
    }

    /**
     * Order matters: the SQL client and data are loaded before any peer can deliver messages. With
     * no peer configuration `_groupChannel` stays null and `notifyPeers` sends nothing.
     */
    public void init() throws SQLException, SocketException {
        LOG.info("initializing configurator..");
        doInitialConfiguration();
        if (Strings.isNullOrEmpty(_peerGroupConfiguration)) {
            return;
        }
        LOG.info("initializing simplegroup with " + _peerGroupConfiguration);
        _groupChannel = new Channel(_groupPort, "superoperty:" + _containerName);
        // The configuration is a comma-separated list, and each entry is handed to the channel as
        // a peer.
        _groupChannel.addPeers(_peerGroupConfiguration.split(","));
        _groupChannel.setChannelListener(this);
        _groupChannel.setPingTime(_pingTime);

    }

    /**
     * Builds the SQL map client from the classpath resource chosen by `_databaseType`; a setup
     * failure is logged and rethrown as `IllegalStateException`. `reset` clears the caches before
     * loading so a second run does not keep stale entries.
     */
    private void doInitialConfiguration() throws SQLException {
        final SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
        factory.setConfigLocation(new ClassPathResource("de/braretix/superoperty/Superoperty-" + _databaseType
                + ".xml"));
        factory.setDataSource(_dataSource);
        try {
            factory.afterPropertiesSet();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        _sqlMapClient = factory.getObject();

        reset();
        LOG.debug("do initial configuration");
        loadAllProperties();
    }

    /**
     * Writes the base row with its meta fields plus every domain override that is not inherited,
     * all in one transaction, so either all of them commit or none do. The event sent afterwards
     * carries only the base property, not the overrides.
     */
    private void
            setPropertyActive(@Nonnull final MetaProperty meta) {
        try {

            final ImmutableBaseProperty res = executeTransaction(new DatabaseTransaction<ImmutableBaseProperty>() {

                @Override
                public ImmutableBaseProperty execute() throws SQLException {
                    LOG.debug("initial sync to database for " + meta.getName());
                    final ImmutableBaseProperty base = syncToDB(_container.getBaseProperty(meta), true);
                    for (final DomainProperty domProp : _container.getDomainProperties(meta)) {
                        if (!domProp.isValueInherited()) {
                            syncToDB(domProp);
                        }
                    }
                    return base;
                }

            });
            addToCache(res);
            notifyPeers(new MetaPropertyAddedEvent(res));

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Chooses the write: no row means insert; `withMeta` compares all meta fields; otherwise only
     * the default value is compared.
     */
    @Nonnull
    private ImmutableBaseProperty syncToDB(@Nonnull final BaseProperty property, final boolean withMeta)
            throws SQLException {

        final ImmutableBaseProperty base = getOrLoadBaseProperty(property.getMetaProperty().getName());
        if (base == null) {
            return insertNewBaseProperty(property);
        } else if (withMeta) {
            return updateMetaProperty(base, copy(property));
        } else {
            return updateBaseProperty(base, copy(property));

        }
    }

    /**
     * Checks the cache first and falls back to the database; a row loaded here is not cached, and
     * callers cache the returned object.
     */
    @CheckForNull
    private ImmutableBaseProperty getOrLoadBaseProperty(@Nonnull final String propertyName) throws SQLException {
        final ImmutableBaseProperty base = _basePropertiesByName.get(propertyName);
        if (base != null) {
            return base;
        } else {
            return loadBaseProperty(propertyName);
        }
    }

    /**
     * Looks up the first row matching both the property name and this container's name.
     */
    @CheckForNull
    @VisibleForTesting
    ImmutableBaseProperty loadBaseProperty(@Nonnull final String propertyName) throws SQLException {
        final IbatisBaseProperty newBase = new IbatisBaseProperty();
        newBase.setPropertyName(propertyName);
        newBase.setContainerName(_containerName);
        final @CheckForNull
        IbatisBaseProperty dbBase = (IbatisBaseProperty) queryFirst(BASE_PROPERTY + "load", newBase);
        return dbBase != null ? new ImmutableBaseProperty(dbBase, dbBase.getLastUsedVersion()) : null;
    }

    @CheckForNull
    private <T> T queryFirst(@Nonnull final String id, @Nonnull final Object object) throws SQLException {
        // Asks for at most one row, starting at offset 0.
        final List<T> results = _sqlMapClient.<T> queryForList(id, object, 0, 1);
        return results != null ? Iterables.getFirst(results, null) : null;
    }

    /**
     * Stamps the current version and the existing id before comparing. Because `lastUsedVersion`
     * is one of the meta fields, a row last used under another version is rewritten once; for
     * example, a stored `"1.0"` against a `_version` of `"1.1"` leads to `updateWithMeta`.
     */
    @Nonnull
    private ImmutableBaseProperty updateMetaProperty(@Nonnull final ImmutableBaseProperty existingBase,
            @Nonnull final IbatisBaseProperty updated) throws SQLException {
        updated.setLastUsedVersion(_version);
        updated.setId(existingBase.getId());
        if (!metaEquals(existingBase, updated)) {
            _sqlMapClient.update(BASE_PROPERTY + "updateWithMeta", updated);
            return new ImmutableBaseProperty(updated, _version);
        }
        return existingBase;
    }

    /**
     * Keeps the stored id and version, so only a change in the default value leads to an update.
     */
    @Nonnull
    private ImmutableBaseProperty updateBaseProperty(@Nonnull final ImmutableBaseProperty existingBase,
            @Nonnull final IbatisBaseProperty updated) throws SQLException {
        updated.setId(existingBase.getId());
        updated.setLastUsedVersion(existingBase.getLastUsedVersion());
        if (!valueEquals(existingBase, updated)) {
            _sqlMapClient.update(BASE_PROPERTY + "update", updated);
            return new ImmutableBaseProperty(updated, updated.getLastUsedVersion());
        }
        return existingBase;
    }

    private static boolean valueEquals(@Nonnull final IBaseProperty existingBase, @Nonnull final IBaseProperty updated) {
        return Arrays.equals(getValueUpdateFields(existingBase), getValueUpdateFields(updated));
    }

    @Nonnull
    private static Object[] getValueUpdateFields(@Nonnull final IBaseProperty b) {
        // A single-element array; `Arrays.equals` compares with `equals` and treats two nulls as
        // equal.
        return new Object[] {
            b.getDefaultValue()
        };
    }

    private static boolean metaEquals(@Nonnull final IBaseProperty existingBase, @Nonnull final IBaseProperty updated) {
        return Arrays.equals(getMetaFields(existingBase), getMetaFields(updated));
    }

    @Nonnull
    private static Object[] getMetaFields(@Nonnull final IBaseProperty b) {
        return new Object[] {
                b.getConverterClass(),
                b.getConverterConfig(),
                b.getDefaultValue(),
                b.getDescription(),
                b.getInheritanceType(),
                b.getPropertyName(),
                b.getLastUsedVersion()
        };
    }

    /**
     * The insert call returns the generated id, which is cast to `Long` and stored on the new row.
     */
    @Nonnull
    private ImmutableBaseProperty insertNewBaseProperty(@Nonnull final BaseProperty baseProperty) throws SQLException {
        final IbatisBaseProperty newBase = copy(baseProperty);

        newBase.setCreatedVersion(_version);
        newBase.setLastUsedVersion(_version);
        final Long id = (Long) _sqlMapClient.insert(BASE_PROPERTY + "insert", newBase);
        newBase.setId(id);
        return new ImmutableBaseProperty(newBase, _version);
    }

    @Nonnull
    private IbatisBaseProperty copy(@Nonnull final BaseProperty property) {
        final MetaProperty meta = property.getMetaProperty();
        final IbatisBaseProperty result = new IbatisBaseProperty();
        result.setPropertyName(meta.getName());
        result.setContainerName(_containerName);
        result.setConverterClass(meta.getConverterClass().getName());
        result.setConverterConfig(meta.getConverterConfiguration());
        result.setInheritanceType(meta.getInheritance());
        result.setDescription(meta.getDescription());
        result.setDefaultValue(property.getStringValue());
        return result;
    }

    /**
     * Makes sure the base row exists first, inserting it from the container's base property inside
     * the same transaction. The domain row is then looked up in the cache and then the database;
     * it is inserted if missing and updated only when the value differs. The returned object is
     * built from the values just written.
     */
    @Nonnull
    private ImmutableDomainProperty syncToDB(@Nonnull final DomainProperty property) throws SQLException {
        final String domainName = property.getDomain();
        final MetaProperty meta = property.getMetaProperty();
        ImmutableBaseProperty base = getOrLoadBaseProperty(meta.getName());
        if (base == null) {
            base = insertNewBaseProperty(_container.getBaseProperty(meta));
        }
        addToCache(base);

        final IbatisDomainProperty dbDomainProperty = new IbatisDomainProperty();
        dbDomainProperty.setBasePropertyId(base.getId());
        dbDomainProperty.setDomain(domainName);

        // The same object also serves as the load parameter in `loadDomainProperty`, using its
        // base id and domain.
        dbDomainProperty.setOverriddenValue(property.getStringValue());
        ImmutableDomainProperty domainProperty = _domainPropertiesByBasePropertyAndDomain.get(cacheKeyOf(base.getId(),
                domainName));
        if (domainProperty == null) {
            domainProperty = loadDomainProperty(dbDomainProperty);
        }
        if (domainProperty == null) {
            _sqlMapClient.insert(DOMAIN_PROPERTY + "insert", dbDomainProperty);
        } else {
            if (!Objects.equal(domainProperty.getOverriddenValue(), property.getStringValue())) {
                _sqlMapClient.update(DOMAIN_PROPERTY + "update", dbDomainProperty);
            }
        }
        return new ImmutableDomainProperty(dbDomainProperty);
    }

    @CheckForNull
    @VisibleForTesting
    ImmutableDomainProperty loadDomainProperty(@Nonnull final Long basePropertyId, @Nonnull final String domainName)
            throws SQLException {
        final IbatisDomainProperty dbDomainProperty = new IbatisDomainProperty();
        dbDomainProperty.setBasePropertyId(basePropertyId);
        dbDomainProperty.setDomain(domainName);
        return loadDomainProperty(dbDomainProperty);
    }

    @CheckForNull
    private ImmutableDomainProperty loadDomainProperty(@Nonnull final IbatisDomainProperty dbDomainProperty)
            throws SQLException {
        final IbatisDomainProperty db = (IbatisDomainProperty) queryFirst(DOMAIN_PROPERTY + "load", dbDomainProperty);
        return db != null ? new ImmutableDomainProperty(db) : null;
    }

    /**
     * Loads in two passes, base rows before domain rows, because domain rows find their base
     * through `_basePropertiesById`. The flag stays off throughout, so container events and peer
     * notifications are suppressed, and the `finally` block restores it even if a query fails.
     */
    private void loadAllProperties() throws SQLException {
        _changeHandlerActive.set(Boolean.FALSE);
        final ImmutableSet.Builder<Long> existingProperties = ImmutableSet.builder();
        try {

            _sqlMapClient.queryWithRowHandler(BASE_PROPERTY + "all", _containerName, new RowHandler() {

                @Override
                public void handleRow(final Object valueObject) {
                    final IbatisBaseProperty baseProp = (IbatisBaseProperty) valueObject;
                    final String propertyName = baseProp.getPropertyName();
                    final MetaProperty existingMeta = _container.getMetaProperty(propertyName);

                    // For example, if the container already has a meta property named "timeout"
                    // and its row was last used under "1.0" while `_version` is "1.1", the id is
                    // queued and cached under "1.1". Rows without a container meta property keep
                    // their stored version.
                    if ((existingMeta != null) && (!_version.equals(baseProp.getLastUsedVersion()))) {
                        existingProperties.add(baseProp.getId());
                        addToCache(new ImmutableBaseProperty(baseProp, _version));
                    } else {
                        addToCache(new ImmutableBaseProperty(baseProp, baseProp.getLastUsedVersion()));
                    }

                    LOG.debug("load base: {} = {}", propertyName, baseProp.getDefaultValue());

                    // `createMeta` set to true calls `createMetaProperty`, which asks the
                    // container to get or create the meta property from the row's fields.
                    modifyBaseProperty(baseProp, true);

                }
            });

            _sqlMapClient.queryWithRowHandler(DOMAIN_PROPERTY + "all", _containerName, new RowHandler() {

                @Override
                public void handleRow(final Object valueObject) {
                    final IbatisDomainProperty dbDomainProperty = (IbatisDomainProperty) valueObject;
                    final ImmutableDomainProperty domainProperty = addToCache(new ImmutableDomainProperty(
                            dbDomainProperty));
                    modifyDomainProperty(domainProperty);

                }
            });

            // Stamps every queued id with the current version in one batch; an empty set is passed
            // through as is.
            IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapClient, "BaseProperty.updateLastVersionUsed",
                    existingProperties.build(),
                    IbatisDAOUtil.createParameterFunctionForIdsWithMapData("ids",
                            ImmutableMap.of("lastUsedVersion", _version)));
        } finally {
            _changeHandlerActive.set(Boolean.TRUE);
        }
    }

    /**
     * Loads the converter class by name. A missing class is logged and returns null, so callers
     * skip the property; a class that is not a `PropertyStringConverter` makes `asSubclass` throw
     * `ClassCastException`.
     */
    @CheckForNull
    private MetaProperty createMetaProperty(@Nonnull final IBaseProperty baseProp) {
        try {
            final Class<? extends PropertyStringConverter> convClass = Class.forName(baseProp.getConverterClass())
                    .asSubclass(PropertyStringConverter.class);
            return _container.getOrCreateMetaProperty(baseProp.getPropertyName(), convClass,
                    baseProp.getConverterConfig(), baseProp.getDescription(), baseProp.getInheritanceType());
        } catch (ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }

    @Nonnull
    private ImmutableBaseProperty addToCache(@Nonnull final ImmutableBaseProperty baseProp) {
        _basePropertiesByName.put(baseProp.getPropertyName(), baseProp);
        _basePropertiesById.put(baseProp.getId(), baseProp);
        return baseProp;
    }

    @Nonnull
    private ImmutableDomainProperty addToCache(@Nonnull final ImmutableDomainProperty res) {
        _domainPropertiesByBasePropertyAndDomain.put(cacheKeyOf(res), res);
        return res;
    }

    @Nonnull
    private static ImmutableList<?> cacheKeyOf(@Nonnull final IDomainProperty res) {
        return cacheKeyOf(res.getBasePropertyId(), res.getDomain());
    }

    @Nonnull
    private static ImmutableList<?>
            cacheKeyOf(@Nonnull final Long basePropertyId, @Nonnull final String domain) {
        return ImmutableList.of(basePropertyId, domain);
    }

    /**
     * Skipped while the flag is off, which stops a change applied from a peer, or one made during
     * loading, from being broadcast again. Publish errors are logged, not thrown, so a committed
     * database change stands.
     */
    private void notifyPeers(@Nonnull final GroupChangeEvent event) {
        if (isChangeHandlerInactive()) {
            LOG.debug("inhibit sending..");
            return;
        }
        try {
            if (_groupChannel != null) {
                _groupChannel.publish(event);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private void reset() {
        _domainPropertiesByBasePropertyAndDomain.clear();
        _basePropertiesByName.clear();
        _basePropertiesById.clear();
    }

    /**
     * Starts, runs and commits the transaction. `endTransaction` in `finally` ends it in every
     * case; when the commit was not reached, iBATIS rolls the work back.
     */
    @Nonnull
    private <T> T executeTransaction(@Nonnull final DatabaseTransaction<T> trans) throws SQLException {
        try {
            _sqlMapClient.startTransaction();
            final T result = trans.execute();
            _sqlMapClient.commitTransaction();
            return result;
        } finally {
            _sqlMapClient.endTransaction();
        }

    }

    /**
     * Allows only one container at a time; a second call before `detach` throws.
     */
    @Override
    public void setConfigurationTarget(final SuperopertyContainer container) {
        if (_container != null) {
            throw new IllegalStateException("still attached to container");
        }
        _container = container;
        _container.addSuperopertyContainerListener(_changeListener);
    }

    /**
     * Closes the channel if there is one and unhooks the listener so that no further container
     * events are written.
     */
    @Override
    public void detach() {
        if (_container == null) {
            throw new IllegalStateException("not attached to container");
        }
        if (_groupChannel != null) {
            _groupChannel.close();
        }
        _container.removeSuperopertyContainerListener(_changeListener);
        _container = null;
    }

    /**
     * Resolves the base by id and logs and skips when it is not cached. It then gets or creates
     * the domain property and sets the stored override; conversion errors are logged so one bad
     * value does not stop a load.
     */
    private void modifyDomainProperty(@Nonnull final IDomainProperty domainProperty) {
        final ImmutableBaseProperty baseProperty = _basePropertiesById.get(domainProperty.getBasePropertyId());

        if (baseProperty == null) {
            LOG.error("no base property with ID " + domainProperty.getBasePropertyId());
            return;
        }

        final MetaProperty meta = getOrCreateMetaProperty(baseProperty);
        if (meta == null) {
            return;
        }
        final String domain = domainProperty.getDomain();
        final Property domainProp = _container.getOrCreateProperty(meta, domain, null);
        final String value = domainProperty.getOverriddenValue();
        LOG.debug("\tload domain " + domain + " = " + value);
        try {
            domainProp.setStringValue(value);
        } catch (RuntimeException e) {
            LOG.error("Unable to set Property to value property: " + meta.getName() + " domain: " + domain
                    + " value: " + value, e);
        }
    }

    @CheckForNull
    private MetaProperty getOrCreateMetaProperty(@Nonnull final IBaseProperty baseProperty) {
        final MetaProperty meta = _container.getMetaProperty(baseProperty.getPropertyName());
        return meta != null ? meta : createMetaProperty(baseProperty);
    }

    /**
     * With `createMeta` set to true it always goes through `createMetaProperty`; otherwise it uses
     * an existing container meta property first.
     */
    private void modifyBaseProperty(@Nonnull final IBaseProperty baseProp, final boolean createMeta) {
        final MetaProperty meta = createMeta ? createMetaProperty(baseProp) : getOrCreateMetaProperty(baseProp);
        if (meta == null) {
            return;
        }
        final String value = baseProp.getDefaultValue();
        // The value is passed as the initial value and also set explicitly, so a property that
        // already exists gets the new value too.
        final Property base = _container.getOrCreateProperty(meta, null, value);
        try {
            base.setStringValue(value);
        } catch (RuntimeException e) {
            LOG.error("Unable to set Property to value property: " + meta.getName() + " value: " + value, e);
        }
    }

    /**
     * Only `GroupChangeEvent` messages are handled. The flag is off for the duration on this
     * thread, so container events fired while applying a message are not written back or
     * re-published.
     */
    @Override
    public void messageReceived(final Serializable message) {
        if (message instanceof GroupChangeEvent) {
            _changeHandlerActive.set(Boolean.FALSE);
            try {
                final GroupChangeEvent evt = (GroupChangeEvent) message;
                evt.handleEvent(this);
            } finally {
                _changeHandlerActive.set(Boolean.TRUE);
            }

        }
    }

    /**
     * Stored for a later `init` and also forwarded to the channel if it is already open.
     */
    public void setPingTime(final int pingTime) {
        _pingTime = pingTime;
        if (_groupChannel != null) {
            _groupChannel.setPingTime(pingTime);
        }
    }
}
