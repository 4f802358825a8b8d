package de.braretix.superoperty;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ellebex.superoperty.InheritanceType;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

/**
 * Snapshot of a stored row. Every field is copied from the source except lastUsedVersion, which
 * the caller supplies.
 */
public final class ImmutableBaseProperty implements IBaseProperty, Serializable {

	private static final long serialVersionUID = 1L;

	private final Long _id;
	private final String _converterClass;
	private final String _converterConfig;
	private final String _description;
	/**
	 * Only the default value may be null.
	 */
	private final @Nullable String _defaultValue;
	private final InheritanceType _inheritanceType;
	private final String _propertyName;
	private final String _createdVersion;
	private final String _lastUsedVersion;

	@JsonCreator
	ImmutableBaseProperty(final IBaseProperty toCopy, final String lastUsedVersion) {
		super();
		_id = toCopy.getId();
		_propertyName = toCopy.getPropertyName();
		_converterClass = toCopy.getConverterClass();
		_converterConfig = toCopy.getConverterConfig();
		_description = toCopy.getDescription();
		_defaultValue = toCopy.getDefaultValue();
		_inheritanceType = toCopy.getInheritanceType();
		_createdVersion = toCopy.getCreatedVersion();
		_lastUsedVersion = lastUsedVersion;
	}

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public String getPropertyName() {
		return _propertyName;
	}

	@Override
	public String getConverterClass() {
		return _converterClass;
	}

	@Override
	public String getConverterConfig() {
		return _converterConfig;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public @Nullable String getDefaultValue() {
		return _defaultValue;
	}

	@Override
	public InheritanceType getInheritanceType() {
		return _inheritanceType;
	}

	@Override
	public String getCreatedVersion() {
		return _createdVersion;
	}

	@Override
	public String getLastUsedVersion() {
		return _lastUsedVersion;
	}


}
