/*
 * Immutable description of one profile section, read from JSON: the constructor's @JsonProperty
 * annotations name each key and mark type, name and attributes as required, and visibleFor,
 * availableFor and multiple as optional. The getters hand back the stored references. The three
 * optional getters may return null, and their NON_NULL inclusion leaves such values out of written
 * JSON. toString lists all six fields.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSectionConfiguration {

	private final ProfileSectionType _type;

	private final String _name;

	private final ImmutableList<ProfileAttributeConfiguration> _attributes;

	private final ImmutableSet<String> _visibleFor;

	private final ImmutableSet<String> _availableFor;

	/**
	 * A Boolean object rather than a primitive, so an absent multiple key stays null and is told
	 * apart from an explicit false.
	 */
	private final Boolean _multiple;

	public ProfileSectionConfiguration(@JsonProperty(value = "type", required = true) final ProfileSectionType type,
																		 @JsonProperty(value = "name", required = true) final String name,
																		 @JsonProperty(value = "attributes", required = true) final
																		 ImmutableList<ProfileAttributeConfiguration> attributes,
																		 @JsonProperty(value = "visibleFor", required = false) @Nullable final
																		 ImmutableSet<String> visibleFor,
																		 @JsonProperty(value = "availableFor", required = false) @Nullable final
																		 ImmutableSet<String> availableFor,
																		 @JsonProperty(value = "multiple", required = false) @Nullable final
																		 Boolean multiple) {
      // Stores the arguments as given, with no null check. The non-null rule for type, name and
      // attributes comes only from the annotations, and the Guava immutable collections need no
      // defensive copy.
      _type = type;
      _name = name;
      _attributes = attributes;
      _visibleFor = visibleFor;
	  _availableFor = availableFor;
	  _multiple = multiple;
  }

	@Nonnull
	public ProfileSectionType getType() {
		return _type;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@Nonnull
	public ImmutableList<ProfileAttributeConfiguration> getAttributes() {
		return _attributes;
	}

	/**
	 * While null, this key is left out of written JSON, so a section read without visibleFor is
	 * written back without it.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
	public ImmutableSet<String> getVisibleFor() {
		return _visibleFor;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
	public ImmutableSet<String> getAvailableFor() {
		return _availableFor;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
	public Boolean isMultiple() {
		return _multiple;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("type", _type)
				.add("name", _name)
				.add("attributes", _attributes)
				.add("visibleFor", _visibleFor)
				.add("availableFor", _availableFor)
				.add("multiple", _multiple)
				.toString();
	}
}
