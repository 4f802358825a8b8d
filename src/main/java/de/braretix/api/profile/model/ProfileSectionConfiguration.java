/*
 * Converts profile section settings between the business model and this REST form, which Jackson
 * reads and writes. FROM_BUSINESS_MODEL and TO_BUSINESS_MODEL copy all six values in either
 * direction, and FROM_BUSINESS_MODEL_FOR_PROFILE chooses between that full copy and one stripped
 * of roles, rebuilding each attribute through withoutRoles. All fields are final, so a section
 * never changes after construction.
 */
package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.BiFunction;

import org.jspecify.annotations.Nullable;

/**
 * REST form of one profile section: its type, name, attributes and the roles it is visible and
 * available for.
 */
public class ProfileSectionConfiguration
{

    /**
     * Copies the six values one to one, the nullable role sets and the multiple flag included;
     * only applySafe is overridden, so what happens to a null input is left to
     * NullPermeableFunction.
     */
    public static final Function<de.braretix.onx.profile.model.ProfileSectionConfiguration, ProfileSectionConfiguration> FROM_BUSINESS_MODEL =
            new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSectionConfiguration, ProfileSectionConfiguration>()
            {
                @Override
                protected ProfileSectionConfiguration applySafe(final de.braretix.onx.profile.model.ProfileSectionConfiguration input)
                {
                    return new ProfileSectionConfiguration(input.getType(), input.getName(), input.getAttributes(),
                            input.getVisibleFor(), input.getAvailableFor(), input.isMultiple());
                }
            };

    /**
     * Inverse of FROM_BUSINESS_MODEL with the same argument order, so converting there and back
     * hands over the same six values.
     */
    public static final Function<ProfileSectionConfiguration, de.braretix.onx.profile.model.ProfileSectionConfiguration> TO_BUSINESS_MODEL =
            new NullPermeableFunction<ProfileSectionConfiguration, de.braretix.onx.profile.model.ProfileSectionConfiguration>()
            {
                @Override
                protected de.braretix.onx.profile.model.ProfileSectionConfiguration applySafe(final ProfileSectionConfiguration input)
                {
                    return new de.braretix.onx.profile.model.ProfileSectionConfiguration(input.getType(), input.getName(),
                            input.getAttributes(), input.getVisibleFor(), input.getAvailableFor(), input.isMultiple());
                }
            };

    /**
     * Managers get the section as configured. Everybody else gets it without the role sets of the
     * section and of its attributes, which tell who else may see or fill in a field.
     */
    public static final BiFunction<de.braretix.onx.profile.model.ProfileSectionConfiguration, Boolean, ProfileSectionConfiguration> FROM_BUSINESS_MODEL_FOR_PROFILE =
            (input, isManager) -> {
                // Boolean.TRUE.equals treats a null isManager like false, so a missing flag yields
                // the stripped section instead of a NullPointerException from unboxing.
                if (Boolean.TRUE.equals(isManager))
                {
                    return FROM_BUSINESS_MODEL.apply(input);
                }
                // Each attribute is rebuilt in its original order; a section with two attributes
                // gives two copies whose role sets are null.
                final ImmutableList<ProfileAttributeConfiguration> attributes = FluentIterable.from(input.getAttributes())
                        .transform(ProfileSectionConfiguration::withoutRoles)
                        .toList();
                // The section's own visibleFor and availableFor become null, while type, name and
                // the multiple flag are kept.
                return new ProfileSectionConfiguration(input.getType(), input.getName(), attributes, null, null, input.isMultiple());
            };

    private final ProfileSectionType _type;
    private final String _name;
    private final ImmutableList<ProfileAttributeConfiguration> _attributes;
    private final @Nullable ImmutableSet<String> _visibleFor;
    private final @Nullable ImmutableSet<String> _availableFor;
    /**
     * A Boolean rather than a boolean, so a request without "multiple" keeps null instead of
     * turning into false.
     */
    private final @Nullable Boolean _multiple;

    /**
     * Jackson requires "type", "name" and "attributes"; the three other keys may be missing and
     * are stored as null, with no defaults.
     */
    @JsonCreator
    public ProfileSectionConfiguration(@JsonProperty(value = "type", required = true) final ProfileSectionType type,
                                       @JsonProperty(value = "name", required = true) final String name,
                                       @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttributeConfiguration> attributes,
                                       @JsonProperty("visibleFor") final @Nullable ImmutableSet<String> visibleFor,
                                       @JsonProperty("availableFor") final @Nullable ImmutableSet<String> availableFor,
                                       @JsonProperty("multiple") final @Nullable Boolean multiple)
    {
        _type = type;
        _name = name;
        _attributes = attributes;
        _visibleFor = visibleFor;
        _availableFor = availableFor;
        _multiple = multiple;
    }

    private static ProfileAttributeConfiguration withoutRoles(final ProfileAttributeConfiguration a)
    {
        // Passes every other value in the constructor's parameter order and null for the last two
        // arguments, the attribute's role sets; the source attribute itself is left untouched.
        return new ProfileAttributeConfiguration(a.getType(), a.getName(), a.isReadOnly(), a.isRequired(), a.isVisibleOnBadge(),
                a.getSearchable(), a.isClickable(), a.isMultiple(), a.isPhoneNumber(), a.getValues(), a.getMaxLength(), null, null);
    }

    public ProfileSectionType getType()
    {
        return _type;
    }

    public String getName()
    {
        return _name;
    }

    public ImmutableList<ProfileAttributeConfiguration> getAttributes()
    {
        return _attributes;
    }

    public @Nullable ImmutableSet<String> getVisibleFor()
    {
        return _visibleFor;
    }

    public @Nullable ImmutableSet<String> getAvailableFor()
    {
        return _availableFor;
    }

    /**
     * The annotation names the JSON key "multiple"; Jackson does not pick up an is-prefixed getter
     * that returns the Boolean wrapper on its own.
     */
    @JsonProperty("multiple")
    public @Nullable Boolean isMultiple()
    {
        return _multiple;
    }

}
