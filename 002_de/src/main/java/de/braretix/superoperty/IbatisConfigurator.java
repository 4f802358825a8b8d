/*
 * Keeps the properties of a superoperty container in step with a database table through iBATIS and
 * spreads value changes to other service instances. init builds the SqlMapClient, loads every
 * stored row for the container name into the container, and marks rows from an older version as
 * used by the current one. After that, a container listener writes local edits and newly defined
 * meta properties back to the database, and bus events from other instances reload single
 * properties from it. A per-name cache of the last stored state decides whether a write is needed.
 * A thread-local flag stops changes this class makes on the container from being written back.
 */
package de.braretix.superoperty;

import com.ellebex.superoperty.BaseProperty;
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
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

public class IbatisConfigurator implements SuperopertyConfigurator {

	private static final String BASE_PROPERTY = "BaseProperty."; //$NON-NLS-1$

	interface DatabaseTransaction<T> {
		public T execute() throws SQLException;
	}

	private static final Logger LOG = LoggerFactory.getLogger(IbatisConfigurator.class);
	private SuperopertyContainer _container;
	private @Nullable DataSource _dataSource;
	private SqlMapClient _sqlMapClient;
	private String _containerName;
	private String _version = "unknown";

	@Autowired
	private SuperopertyEventPublisher _eventPublisher;

	/**
	 * TRUE means container events on this thread are handled. Loading code sets it to FALSE so the
	 * changes it makes on the container are skipped, and restores TRUE in a finally block.
	 */
	private final ThreadLocal<Boolean> _changeHandlerActive = ThreadLocal.withInitial(() -> Boolean.TRUE);

	/**
	 * Last known database state per property name, used to skip writes when nothing changed. Only
	 * addToCache fills it and only reset clears it.
	 */
	private final ConcurrentMap<String, ImmutableBaseProperty> _basePropertiesByName = Maps.newConcurrentMap();


	/**
	 * Registered in setConfigurationTarget: a newly defined meta property is written with its meta
	 * data, and a MODIFIED base property has only its value written. Every other change type is
	 * ignored.
	 */
	private final SuperopertyContainerListener _changeListener = new SuperopertyContainerListener() {

		@Override
		public void metaPropertyDefined(final SuperopertyContainer source, final MetaProperty meta) {
			if (isChangeHandlerActive()) {
				LOG.debug("ignoring change event because we are just loading.."); //$NON-NLS-1$
				return;
			}
			setPropertyActive(meta);
		}

		@Override
		public void anyPropertyChange(final SuperopertyContainer source, final SuperopertyChangeEvent event) {
			if (isChangeHandlerActive()) {
				LOG.debug("ignoring change event because we are just loading.."); //$NON-NLS-1$
				return;
			}
			final ChangeType type = event.getType();
			LOG.debug("handle event: {}", type); //$NON-NLS-1$
			final Property property = event.getSource();

			switch (type) {
				case MODIFIED:
					if (property instanceof BaseProperty) {
						modifyProperty((BaseProperty) property);
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * True exactly when the thread-local flag is FALSE, that is, while this class is itself
	 * loading values into the container.
	 */
	private boolean isChangeHandlerActive() {
		return !Boolean.TRUE.equals(_changeHandlerActive.get());
	}

	/**
	 * On success the new state is cached and announced to other instances. On SQLException the
	 * error is only logged, so neither the cache nor the event is updated.
	 */
	private void modifyProperty(final BaseProperty property) {
		try {
			final ImmutableBaseProperty res = executeTransaction(new DatabaseTransaction<ImmutableBaseProperty>() {
				@Override
				public ImmutableBaseProperty execute() throws SQLException {
					LOG.debug("modify property " + property.getMetaProperty().getName()); //$NON-NLS-1$
					return syncToDB(property, false);
				}
			});
			addToCache(res);
			_eventPublisher.basepropertyChanged(this, res);
		} catch (final SQLException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	public void setContainerName(final String containerName) {
		_containerName = containerName;
	}

	public void setDataSource(final DataSource dataSource) {
		_dataSource = dataSource;
	}

	public void setVersion(final String version) {
		_version = version;
	}

	/**
	 * setDataSource, setContainerName and setConfigurationTarget must come first, because loading
	 * reads every row for the container name into the attached container.
	 */
	public void init() throws SQLException, SocketException {
		LOG.info("initializing configurator.."); //$NON-NLS-1$
		doInitialConfiguration();
	}

	/**
	 * Any failure while building the SqlMapClient is rethrown as IllegalStateException. The cache
	 * is cleared before loading so it only holds rows read in this run.
	 */
	private void doInitialConfiguration() throws SQLException {
		final SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
		factory.setConfigLocation(new ClassPathResource("de/braretix/superoperty/Superoperty-postgresql.xml")); //$NON-NLS-1$
		factory.setDataSource(_dataSource);
		try {
			factory.afterPropertiesSet();
		} catch (final Exception e) {
			LOG.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
		_sqlMapClient = factory.getObject();
		reset();
		LOG.debug("do initial configuration"); //$NON-NLS-1$
		loadAllProperties();
	}

	/**
	 * Called when the container defines a meta property, so the property's current value and meta
	 * data are written, or inserted if no row exists yet.
	 */
	private void setPropertyActive(final MetaProperty meta) {
		try {
			final ImmutableBaseProperty base = executeTransaction(
					() -> {
						LOG.debug("initial sync to database for " + meta.getName()); //$NON-NLS-1$
						return syncToDB(_container.getBaseProperty(meta), true);
					});
			addToCache(base);
		} catch (final SQLException e) {
			LOG.error(e.getMessage(), e);
		}
	}
	/**
	 * The cached state is used first and the database second. When neither has the property, a new
	 * row is inserted. withMeta chooses between comparing every meta field and comparing only the
	 * default value.
	 */
	private ImmutableBaseProperty syncToDB(final BaseProperty property, final boolean withMeta) throws SQLException {
		final ImmutableBaseProperty base = getOrLoadBaseProperty(property.getMetaProperty().getName());
		if (base == null) {
			return insertNewBaseProperty(property);
		}
		if (withMeta) {
			return updateMetaProperty(base, copy(property));
		} else {
			return updateBaseProperty(base, copy(property));
		}
	}

	/**
	 * A value read from the database on a cache miss is not cached here; callers cache the result
	 * they get back from syncToDB.
	 */
	private @Nullable ImmutableBaseProperty getOrLoadBaseProperty(final String propertyName) throws SQLException {
		final ImmutableBaseProperty base = _basePropertiesByName.get(propertyName);
		if (base != null) {
			return base;
		}
		return loadBaseProperty(propertyName);
	}

	@VisibleForTesting
	@Nullable ImmutableBaseProperty loadBaseProperty(final String propertyName) throws SQLException {
		final IbatisBaseProperty newBase = new IbatisBaseProperty();
		newBase.setPropertyName(propertyName);
		newBase.setContainerName(_containerName);
		final IbatisBaseProperty b = queryFirst(newBase);
		return b != null ? new ImmutableBaseProperty(b, b.getLastUsedVersion()) : null;
	}

	private <T> @Nullable T queryFirst(final IbatisBaseProperty property) throws SQLException {
		// Skips 0 rows and returns at most 1, so a null or empty result both give null.
		final List<T> l = _sqlMapClient.queryForList(BASE_PROPERTY + "load", property, 0, 1); //$NON-NLS-1$
		return l != null ? Iterables.getFirst(l, null) : null;
	}

	private ImmutableBaseProperty updateMetaProperty(final ImmutableBaseProperty existingBase,
			final IbatisBaseProperty updated) throws SQLException {
		// The current version is set before the comparison, and the last used version is one of
		// the compared fields. So a row last used under another version counts as changed and is
		// written even when its other meta fields are equal.
		updated.setLastUsedVersion(_version);
		updated.setId(existingBase.getId());
		if (!metaEquals(existingBase, updated)) {
			_sqlMapClient.update(BASE_PROPERTY + "updateWithMeta", updated); //$NON-NLS-1$
			return new ImmutableBaseProperty(updated, _version);
		}
		return existingBase;
	}

	private ImmutableBaseProperty updateBaseProperty(final ImmutableBaseProperty existingBase,
			final IbatisBaseProperty updated) throws SQLException {
		// Only the default value is compared. The stored last used version is kept as it was.
		updated.setId(existingBase.getId());
		if (!valueEquals(existingBase, updated)) {
			_sqlMapClient.update(BASE_PROPERTY + "update", updated); //$NON-NLS-1$
			return new ImmutableBaseProperty(updated, existingBase.getLastUsedVersion());
		}
		return existingBase;
	}

	private static boolean valueEquals(final IBaseProperty existingBase,
			final IBaseProperty updated) {
		// Arrays.equals compares element by element with equals, so two null default values count
		// as equal.
		return Arrays.equals(getValueUpdateFields(existingBase), getValueUpdateFields(updated));
	}

	private static Object[] getValueUpdateFields(final IBaseProperty b) {
		return new Object[]{
				b.getDefaultValue()
		};
	}

	private static boolean metaEquals(final IBaseProperty existingBase,
			final IBaseProperty updated) {
		return Arrays.equals(getMetaFields(existingBase), getMetaFields(updated));
	}

	/**
	 * Both arrays must list the fields in the same order for the element-wise comparison to be
	 * meaningful.
	 */
	private static Object[] getMetaFields(final IBaseProperty b) {
		return new Object[]{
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
	 * A new row is both created and last used under the current version. The id the insert
	 * statement returns is cast to Long and stored on the copy.
	 */
	private ImmutableBaseProperty insertNewBaseProperty(final BaseProperty baseProperty) throws SQLException {
		final IbatisBaseProperty newBase = copy(baseProperty);
		newBase.setCreatedVersion(_version);
		newBase.setLastUsedVersion(_version);
		final Long id = (Long) _sqlMapClient.insert(BASE_PROPERTY + "insert", newBase); //$NON-NLS-1$
		newBase.setId(id);
		return new ImmutableBaseProperty(newBase, _version);
	}

	/**
	 * Builds a fresh row object without an id. Its default value is the property's current string
	 * value, and the converter is recorded by class name so createMetaProperty can load it again.
	 */
	private IbatisBaseProperty copy(final BaseProperty property) {
		final MetaProperty meta = property.getMetaProperty();
		final IbatisBaseProperty r = new IbatisBaseProperty();
		r.setPropertyName(meta.getName());
		r.setContainerName(_containerName);
		r.setConverterClass(meta.getConverterClass().getName());
		r.setConverterConfig(meta.getConverterConfiguration());
		r.setInheritanceType(meta.getInheritance());
		r.setDescription(meta.getDescription());
		r.setDefaultValue(property.getStringValue());
		return r;
	}

	@SuppressWarnings("unchecked")
	private void loadAllProperties() throws SQLException {
		// The flag is set before any rows are read, so the meta properties and values created
		// while loading do not cause database writes.
		_changeHandlerActive.set(Boolean.FALSE);
		final ImmutableSet.Builder<Long> existingProperties = ImmutableSet.builder();
		try {

			_sqlMapClient.queryWithRowHandler(BASE_PROPERTY + "all", _containerName, //$NON-NLS-1$
					new RowHandler() {

						@Override
						public void handleRow(final Object valueObject) {
							final IbatisBaseProperty baseProp = (IbatisBaseProperty) valueObject;
							final String propertyName = baseProp.getPropertyName();
							final MetaProperty existingMeta = _container.getMetaProperty(propertyName);
							// Rows whose meta property already exists in the container and whose
							// last used version differs from the current one are cached under the
							// current version. Their ids are also collected for the single batch
							// update that follows. For example, with version "2" and a stored row
							// at "1" that is already defined, the id is collected and the row is
							// cached as "2".
							if ((existingMeta != null) && !_version.equals(baseProp.getLastUsedVersion())) {
								existingProperties.add(baseProp.getId());
								addToCache(new ImmutableBaseProperty(baseProp, _version));
							} else {
								addToCache(new ImmutableBaseProperty(baseProp, baseProp.getLastUsedVersion()));
							}
							LOG.debug("load base: {} = {}", propertyName, baseProp.getDefaultValue()); //$NON-NLS-1$
							// Every loaded row is applied to the container, and a meta property is
							// created for it where the container has none.
							modifyBaseProperty(baseProp, true);
						}

					});

			// Sets the last used version for all collected ids in one partitioned statement after
			// all rows are read. This runs outside executeTransaction.
			IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapClient, BASE_PROPERTY + "updateLastVersionUsed", existingProperties.build(), IbatisDAOUtil.createParameterFunctionForIdsWithMapData("ids", ImmutableMap.of("lastUsedVersion", _version))); //$NON-NLS-1$ //$NON-NLS-2$

		} finally {
			_changeHandlerActive.set(Boolean.TRUE);
		}
	}

	private @Nullable MetaProperty createMetaProperty(final IBaseProperty baseProp) {
		try {
			// An unknown converter class name is logged and gives null, so that property is
			// skipped. A class that is not a PropertyStringConverter makes asSubclass throw
			// ClassCastException, which is not caught here.
			final Class<? extends PropertyStringConverter> convClass = Class.forName(baseProp.getConverterClass())
					.asSubclass(PropertyStringConverter.class);
			return _container.getOrCreateMetaProperty(baseProp.getPropertyName(),
					convClass, baseProp.getConverterConfig(), baseProp.getDescription(),
					baseProp.getInheritanceType());
		} catch (final ClassNotFoundException e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}

	private void addToCache(final ImmutableBaseProperty baseProp) {
		_basePropertiesByName.put(baseProp.getPropertyName(), baseProp);
	}

	private void reset() {
		_basePropertiesByName.clear();
	}

	/**
	 * endTransaction runs in a finally block, so if execute throws the transaction ends without a
	 * commit.
	 */
	private <T> T executeTransaction(final DatabaseTransaction<T> trans) throws SQLException {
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
	 * Only one container may be attached at a time; call detach before attaching another.
	 */
	@Override
	public void setConfigurationTarget(final SuperopertyContainer container) {
		if (_container != null) {
			throw new IllegalStateException("still attached to container"); //$NON-NLS-1$
		}
		_container = container;
		_container.addSuperopertyContainerListener(_changeListener);
	}

	@Override
	public void detach() {
		if (_container == null) {
			throw new IllegalStateException("not attached to container"); //$NON-NLS-1$
		}
		_container.removeSuperopertyContainerListener(_changeListener);
		_container = null;
	}

	private @Nullable MetaProperty getOrCreateMetaProperty(final IBaseProperty baseProperty) {
		final MetaProperty meta = _container.getMetaProperty(baseProperty.getPropertyName());
		return meta != null ? meta : createMetaProperty(baseProperty);
	}

	/**
	 * A value the container refuses is logged, so one bad row does not stop a full load or event
	 * handling.
	 */
	private void modifyBaseProperty(final IBaseProperty baseProp, final boolean createMeta) {
		final MetaProperty meta = createMeta ? createMetaProperty(baseProp) : getOrCreateMetaProperty(baseProp);
		if (meta == null) {
			return;
		}
		final String value = baseProp.getDefaultValue();
		final Property base = _container.getOrCreateProperty(meta, value);
		try {
			base.setStringValue(value);
		} catch (final RuntimeException e) {
			LOG.error("Unable to set Property to value property: " + meta.getName() + " value: " + value, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Events this instance published are ignored, so its own writes are not reloaded. Other events
	 * carry only a name, so the current state is read from the database and applied with the flag
	 * set to FALSE, which keeps the change from being written back or published again.
	 */
	@EventListener(BasePropertyChangeEvent.class)
	public void handleBasePropertyChangeEvent(final BasePropertyChangeEvent event) {
		if (event.getSource() == this) {
			LOG.debug("ignoring event because it was sent by this configurator");
			return;
		}
		LOG.debug("received base property change event: {}", event); //$NON-NLS-1$
		_changeHandlerActive.set(Boolean.FALSE);
		try {
			final ImmutableBaseProperty baseProperty = loadBaseProperty(event.getPropertyName());
			if (baseProperty == null) {
				LOG.error("base property {} not found in database", event.getPropertyName()); //$NON-NLS-1$
				return;
			} else {
				LOG.debug("loaded base property: {} - {} for propertyName {}", baseProperty.getPropertyName(), baseProperty.getDefaultValue(), event.getPropertyName()); //$NON-NLS-1$
			}
			addToCache(baseProperty);
			modifyBaseProperty(baseProperty, false);
		} catch (final SQLException e) {
			LOG.error(e.getMessage(), e);
		} finally {
			_changeHandlerActive.set(Boolean.TRUE);
		}
	}
}
