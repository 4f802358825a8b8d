/*
 * Immutable holder of a wiki page's entity type, name and new version for a version-created
 * workstream message.
 */
package de.braretix.connect.api.workstream.converter;


import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The wiki page and its new version number.
 */
@ParametersAreNonnullByDefault
public class WikiVersionCreatedData {

	private final String _entityType;
	private final String _entityName;
	/**
	 * The version is an int, stored without any range check.
	 */
	private final int _version;

	/**
	 * Package-private constructor for converters in this package.
	 */
	WikiVersionCreatedData(final String entityType, final String entityName, final int version) {
		_entityType = entityType;
		_entityName = entityName;
		_version = version;
	}

	@Nonnull
	public String getEntityType() {
		return _entityType;
	}

	@Nonnull
	public String getEntityName() {
		return _entityName;
	}

	public int getVersion() {
		return _version;
	}

}
