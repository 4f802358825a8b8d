/*
 * Immutable profile content read from JSON through Jackson: the set of enabled modules and the
 * ordered list of sections, both of which are required properties.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributes {
	private final ImmutableSet<ProfileModuleType> _modules;
	private final ImmutableList<ProfileSection> _sections;
	
	@JsonCreator
	public ProfileAttributes(
			@JsonProperty(value = "modules", required = true) ImmutableSet<ProfileModuleType> modules,
			@JsonProperty(value = "sections", required = true) ImmutableList<de.braretix.onx.profile.model.ProfileSection> sections){
		_modules = modules;
		_sections = sections;
	}
	
	@Nonnull
	public ImmutableList<ProfileSection> getSections()
	{
		return _sections;
	}
	
	@Nonnull
	public ImmutableSet<ProfileModuleType> getModules()
	{
		return _modules;
	}
	
	@Override
	public String toString()
	{
		// Reports sizes instead of contents, and a null collection is printed as 0.
		return MoreObjects.toStringHelper(getClass())
			.add("sections", _sections != null ? _sections.size() : 0)
			.add("modules", _modules != null ? _modules.size() : 0)
			.toString();
	}
}
