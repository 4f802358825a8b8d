/*
 * Immutable value that Jackson builds from JSON and writes back through its getters. The
 * constructor turns the two person-field sets into empty sets when they are absent, while the
 * editable roles stay nullable, so a reader can tell "not filled in" from "no roles".
 */
package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;

import org.jspecify.annotations.Nullable;

/**
 * REST form of the profile attributes configuration: the active profile modules, the sections, and
 * the person fields that are hidden or may not be changed. The roles that may edit a profile are
 * only filled in for the configuration of one profile.
 */
public class ProfileAttributesConfiguration
{

    private final ImmutableSet<ProfileModuleType> _modules;
    private final @Nullable ImmutableSet<String> _editableRoles;
    private final ImmutableList<ProfileSectionConfiguration> _sections;
    private final ImmutableSet<String> _hiddenPersonFields;
    private final ImmutableSet<String> _restrictedPersonFields;

    /**
     * Jackson rejects input that lacks "modules" or "sections"; the three other keys may be absent
     * and arrive here as null.
     */
    @JsonCreator
    public ProfileAttributesConfiguration(
            @JsonProperty(value = "modules", required = true) final ImmutableSet<ProfileModuleType> modules,
            @JsonProperty("editableRoles") final @Nullable ImmutableSet<String> editableRoles,
            @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSectionConfiguration> sections,
            @JsonProperty("hiddenPersonFields") final @Nullable ImmutableSet<String> hiddenPersonFields,
            @JsonProperty("restrictedPersonFields") final @Nullable ImmutableSet<String> restrictedPersonFields)
    {
        _modules = modules;
        _editableRoles = editableRoles;
        _sections = sections;
        // For example, a body without "hiddenPersonFields" yields ImmutableSet.of() here, so
        // getHiddenPersonFields never returns null and callers need no null check.
        _hiddenPersonFields = hiddenPersonFields == null ? ImmutableSet.of() : hiddenPersonFields;
        _restrictedPersonFields = restrictedPersonFields == null ? ImmutableSet.of() : restrictedPersonFields;
    }

    public ImmutableSet<ProfileModuleType> getModules()
    {
        return _modules;
    }

    /**
     * Null when the configuration is not for one profile; unlike the two field sets it is not
     * replaced by an empty set.
     */
    public @Nullable ImmutableSet<String> getEditableRoles()
    {
        return _editableRoles;
    }

    public ImmutableList<ProfileSectionConfiguration> getSections()
    {
        return _sections;
    }

    public ImmutableSet<String> getHiddenPersonFields()
    {
        return _hiddenPersonFields;
    }

    public ImmutableSet<String> getRestrictedPersonFields()
    {
        return _restrictedPersonFields;
    }

}
