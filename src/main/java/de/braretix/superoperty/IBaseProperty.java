package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Read-only view of a base property, implemented by the mutable table object and by an immutable
 * serializable copy.
 */
public interface IBaseProperty {

	@Nonnull
	Long getId();

	@CheckForNull
	String getDefaultValue();

	@Nonnull
	String getDescription();

	@Nonnull
	String getPropertyName();

	@Nonnull
	String getConverterClass();

	@Nonnull
	String getConverterConfig();

	/**
	 * Returns only {@link InheritanceType#ABSTRACT}, {@link InheritanceType#FINAL} or
	 * {@link InheritanceType#OVERRIDABLE}. If the currently stored data contains an invalid character the method will
	 * return {@link InheritanceType#OVERRIDABLE} e.g. trim(input).substr(0,1 = OVERRIDABLE.
	 */
	@Nonnull
	InheritanceType getInheritanceType();
	
	@Nonnull
	String getCreatedVersion();
	
	@Nonnull
	String getLastUsedVersion(); 
}
