/*
 * Holds a profile's configured modules and section configurations, and on construction indexes
 * them into three immutable lookup maps: attribute name to section name, attribute name to
 * attribute configuration, and section name to section configuration. withRequiredData derives a
 * new configuration whose module set contains the required modules, or the defaults when none are
 * given. In that configuration every chronology section also has a month-year period attribute,
 * whose generated name clashes with no existing section, attribute or value name. The lookup
 * getters are excluded from JSON.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributesConfiguration {
	/**
	 * ensureRequiredModules adds these to any non-empty module set that lacks them.
	 */
	public static final ImmutableSet<ProfileModuleType> REQUIRED_MODULES = ImmutableSet.of(
		ProfileModuleType.PERSONAL_DATA,
		ProfileModuleType.ROLES
	);
	/**
	 * SECTIONS plus the required modules. The union is only a view, so it is copied into a fixed
	 * immutable set.
	 */
	public static final ImmutableSet<ProfileModuleType> DEFAULT_PROFILE_MODULES = ImmutableSet.copyOf(Sets.union(
		ImmutableSet.of(ProfileModuleType.SECTIONS),
		REQUIRED_MODULES
	));
	
	private final ImmutableSet<ProfileModuleType> _modules;
	private final ImmutableList<ProfileSectionConfiguration> _sections;
	
	private final ImmutableMap<String, String> _attributesToSectionsConfigMap;
	private final ImmutableMap<String, ProfileAttributeConfiguration> _attributeNameToAttributeConfigMap;
	private final ImmutableMap<String, ProfileSectionConfiguration> _sectionNameToSectionConfigMap;
	
	public ProfileAttributesConfiguration(
			@Nullable
			@JsonProperty(value = "modules", required = false)
			ImmutableSet<ProfileModuleType> modules,
			@JsonProperty(value = "sections", required = true)
			ImmutableList<de.braretix.onx.profile.model.ProfileSectionConfiguration> sections){
		_sections = sections;
		// Stored as given, so it may be null when the JSON omits it; withRequiredData substitutes
		// a module set in that case.
		_modules = modules;
		final ImmutableMap.Builder<String, String> attributeToSectionConfigBuilder = ImmutableMap.builder();
		final ImmutableMap.Builder<String, ProfileAttributeConfiguration> attributeNameToAttributeConfigBuilder = ImmutableMap.builder();
		final ImmutableMap.Builder<String, ProfileSectionConfiguration> sectionNameToSectionConfigBuilder = ImmutableMap.builder();
		for (ProfileSectionConfiguration section : _sections)
		{
			sectionNameToSectionConfigBuilder.put(section.getName(), section);
			for (ProfileAttributeConfiguration attribute : section.getAttributes())
			{
				attributeToSectionConfigBuilder.put(attribute.getName(), section.getName());
				attributeNameToAttributeConfigBuilder.put(attribute.getName(), attribute);
			}
		}
		// Guava's ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys. A
		// section name, or an attribute name repeated anywhere across the sections, therefore
		// makes this constructor fail.
		_attributesToSectionsConfigMap = attributeToSectionConfigBuilder.build();
		_attributeNameToAttributeConfigMap = attributeNameToAttributeConfigBuilder.build();
		_sectionNameToSectionConfigMap = sectionNameToSectionConfigBuilder.build();
	}
	
	@Nonnull
	public ProfileAttributesConfiguration withRequiredData()
	{
		// Returns a new instance and leaves this one unchanged; the result is indexed again by the
		// constructor.
		return new ProfileAttributesConfiguration(
			ensureRequiredModules(_modules),
			ensureRequiredSectionAttributes(_sections)
		);
	}
	
	@Nonnull
	private static ImmutableList<ProfileSectionConfiguration> ensureRequiredSectionAttributes(final ImmutableList<ProfileSectionConfiguration> sections)
	{
		// The name set is built once and shared by every section, so each generated name avoids
		// existing names and also the names generated for earlier sections.
		final HashSet<String> allDefinedNames = getAllDefinedNames(sections);
		ImmutableList.Builder<ProfileSectionConfiguration> result = ImmutableList.builder();
		for (final ProfileSectionConfiguration section : sections)
		{
			result.add(ensureChronologySectionHasPeriodAttribute(section, allDefinedNames));
		}
		return result.build();
	}

	@Nonnull
	private static HashSet<String> getAllDefinedNames(final ImmutableList<ProfileSectionConfiguration> sections)
	{
		final HashSet<String> result = new HashSet<String>();
		for (final ProfileSectionConfiguration section : sections)
		{
			// Section names, attribute names and each attribute's value strings all count as
			// taken; attributes whose values are null contribute only their name.
			result.add(section.getName());
			for (final ProfileAttributeConfiguration attribute : section.getAttributes())
			{
				result.add(attribute.getName());
				final ImmutableList<String> values = attribute.getValues();
				if (values != null)
				{
					result.addAll(values);
				}
			}
		}
		return result;
	}
	
	@Nonnull
	private static ProfileSectionConfiguration ensureChronologySectionHasPeriodAttribute(final ProfileSectionConfiguration section, final HashSet<String> allDefinedNames)
	{
		// Sections of any other type pass through untouched.
		if (section.getType() != ProfileSectionType.CHRONOLOGY)
		{
			return section;
		}
		
		// Any attribute of type MONTH_YEAR_PERIOD is enough to leave the section as it is.
		final boolean hasPeriodAttribute = FluentIterable.from(section.getAttributes())
			.transform(ProfileAttributeConfiguration::getType)
			.anyMatch(Predicates.equalTo(ProfileAttributeType.MONTH_YEAR_PERIOD));
			
		if (hasPeriodAttribute)
		{
			return section;
		}
		else
		{
			// Copies every other section property and appends the generated period attribute after
			// the existing ones.
			return new ProfileSectionConfiguration(
				section.getType(),
				section.getName(),
				FluentIterable.from(section.getAttributes())
					.append(createPeriodAttribute(section.getName(), allDefinedNames))
					.toList(),
				section.getVisibleFor(),
				section.getAvailableFor(),
				section.isMultiple()
			);
		}
	}
	
	private static ProfileAttributeConfiguration createPeriodAttribute(String name, final HashSet<String> allDefinedNames)
	{
		// Only the type, the name and the fourth argument, TRUE, are set; every remaining argument
		// is null.
		return new ProfileAttributeConfiguration(
			ProfileAttributeType.MONTH_YEAR_PERIOD,
			createUniqueNameFrom(name + "_period", allDefinedNames),
			null,
			Boolean.TRUE,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null
		);
	}
	
	@Nonnull
	private static String createUniqueNameFrom(String suggestedName, final HashSet<String> allDefinedNames)
	{
		// For section "jobs" this tries "jobs_period". If that is taken it tries "jobs_period_0",
		// "jobs_period_1" and so on, up to the first free one. The chosen name is added to the set
		// so later calls cannot pick it again.
		if (!allDefinedNames.contains(suggestedName))
		{
			allDefinedNames.add(suggestedName);
			return suggestedName;
		}
		else
		{
			int i = 0;
			while (allDefinedNames.contains(suggestedName + "_" + i))
			{
				i++;
			}
			suggestedName = suggestedName + "_" + i;
			allDefinedNames.add(suggestedName);
			return suggestedName;
		}
	}

	@Nonnull
	private static ImmutableSet<ProfileModuleType> ensureRequiredModules(@Nullable final ImmutableSet<ProfileModuleType> modules)
	{
		// A null or empty set gives DEFAULT_PROFILE_MODULES, which also enables SECTIONS. A
		// non-empty set that lacks a required module keeps its own modules first, and the builder
		// drops any duplicates.
		if ((modules == null) || modules.isEmpty())
		{
			return DEFAULT_PROFILE_MODULES;
		}
		if (modules.containsAll(REQUIRED_MODULES))
		{
			return modules;
		}
		return ImmutableSet.<ProfileModuleType> builder()
			.addAll(modules)
			.addAll(REQUIRED_MODULES)
			.build();
	}

	@Nonnull
	public ImmutableList<ProfileSectionConfiguration> getSections()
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
		return MoreObjects.toStringHelper(this)
			.add("sections", _sections)
			.add("modules", _modules)
			.toString();
	}
	
	@JsonIgnore
	@Nonnull
	public ImmutableMap<String, String> getAttributesToSectionsConfigMap()
	{
		// Built at construction from the sections as given, so it is never rebuilt afterwards.
		return _attributesToSectionsConfigMap;
	}
	
	@JsonIgnore
	@CheckForNull
	public ProfileAttributeConfiguration getAttributeByName(String name)
	{
		return _attributeNameToAttributeConfigMap.get(name);
	}

	@JsonIgnore
	@Nonnull
	public ImmutableCollection<ProfileAttributeConfiguration> getAllAttributeConfigurations()
	{
		return _attributeNameToAttributeConfigMap.values();
	}
	
	@JsonIgnore
	@Nonnull
	public ImmutableSet<String> getAllAttributeNames()
	{
		return _attributeNameToAttributeConfigMap.keySet();
	}

	@JsonIgnore
	@CheckForNull
	public ProfileSectionConfiguration getSectionByName(String name)
	{
		return _sectionNameToSectionConfigMap.get(name);
	}
	
}
