/*
 * Holds a snapshot of a base property: the constructor reads each getter of another IBaseProperty
 * once and keeps the values in final fields, so later changes to the source object do not reach
 * the copy. Only the last used version comes from a separate argument instead of the source.
 */
package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * An immutable value class for a base property.
 */
public final class ImmutableBaseProperty implements IBaseProperty, Serializable {
	private static final long serialVersionUID = 1L;
	private final Long _id;
	private final String _converterClass;
	private final String _converterConfig;
	private final String _description;
	private final String _defaultValue;
	/**
	 * Stored as the already decoded enum, so the copy never parses the source's raw inheritance
	 * code again.
	 */
	private final InheritanceType _inheritanceType;
	private final String _propertyName;
	private final String _createdVersion;
	private final String _lastUsedVersion;

	/**
	 * Create a copy of the given {@link IBaseProperty}.
	 * 
	 * @param toCopy the base property to copy
	 * @param lastUsedVersion the last used version to store in the copy
	 */
	ImmutableBaseProperty(@Nonnull final IBaseProperty toCopy, @Nonnull String lastUsedVersion) {
		this._id = toCopy.getId();
		this._propertyName = toCopy.getPropertyName();
		this._converterClass = toCopy.getConverterClass();
		this._converterConfig = toCopy.getConverterConfig();
		this._description = toCopy.getDescription();
		this._defaultValue = toCopy.getDefaultValue();
		this._inheritanceType = toCopy.getInheritanceType();
		this._createdVersion = toCopy.getCreatedVersion();
		// The source's own last used version is ignored; if the source reports one version and the
		// argument another, the copy returns the argument.
		this._lastUsedVersion = lastUsedVersion;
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
	public String getDefaultValue() {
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
