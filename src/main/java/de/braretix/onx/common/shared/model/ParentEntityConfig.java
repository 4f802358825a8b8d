/*
 * A Serializable holder describing a parent entity relation: the parent's EntityType, a minimum
 * and a maximum count, and admin and member flags, each split into an enabled part and a
 * default-value part. Fields are set once in the constructor and only read afterwards, since no
 * setters exist. equals is not overridden, so two configs compare by identity.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class ParentEntityConfig implements Serializable {

	private static final long serialVersionUID = 2L;

	private EntityType _parentEntityType;
	private int _minCount;
	private int _maxCount;
	private boolean _inheritsAdminEnabled;
	private boolean _inheritsAdminDefaultValue;
	private boolean _inheritsMemberEnabled;
	private boolean _inheritsMemberDefaultValue;

	/**
	 * Leaves the type null, both counts 0 and all four flags false.
	 */
	@Deprecated
	public ParentEntityConfig() {
	}

	/**
	 * Parameters come in enabled-then-default order while the body assigns default first, yet each
	 * value lands in its own field. Because all four flags are boolean, arguments swapped at a
	 * call site would still compile.
	 */
	public ParentEntityConfig(@Nonnull final EntityType parentType,
			final int minParentCount,
			final int maxParentCount,
			final boolean inheritsAdminEnabled,
			final boolean inheritsAdminDefaultValue,
			final boolean inheritsMemberEnabled,
			final boolean inheritsMemberDefaultValue) {
		this._parentEntityType = parentType;
		// Counts are stored as passed; nothing here checks that they are non-negative or that the
		// minimum does not exceed the maximum.
		this._minCount = minParentCount;
		this._maxCount = maxParentCount;
		this._inheritsAdminDefaultValue = inheritsAdminDefaultValue;
		this._inheritsAdminEnabled = inheritsAdminEnabled;
		this._inheritsMemberDefaultValue = inheritsMemberDefaultValue;
		this._inheritsMemberEnabled = inheritsMemberEnabled;
	}

	@Nonnull
	public EntityType getParentEntityType() {
		return _parentEntityType;
	}

	public int getMinCount() {
		return _minCount;
	}

	public int getMaxCount() {
		return _maxCount;
	}

	public boolean isInheritsAdminDefaultValue() {
		return _inheritsAdminDefaultValue;
	}

	public boolean isInheritsMemberDefaultValue() {
		return _inheritsMemberDefaultValue;
	}

	public boolean isInheritsAdminEnabled() {
		return _inheritsAdminEnabled;
	}

	public boolean isInheritsMemberEnabled() {
		return _inheritsMemberEnabled;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("parentEntityType", _parentEntityType)
				.add("minCount", _minCount)
				.add("maxCount", _maxCount)
				.add("inheritsAdminDefaultValue", _inheritsAdminDefaultValue)
				.add("inheritsMemberDefaultValue", _inheritsMemberDefaultValue)
				.add("inheritsAdminEnabled", _inheritsAdminEnabled)
				.add("inheritsMemberEnabled", _inheritsMemberEnabled)
				.toString();
	}
}
