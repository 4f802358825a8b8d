/*
 * Immutable holder for what a registration form needs: fixed attributes, configurable profile
 * attribute sections and an optional invited email address. All three are set in the constructor
 * and only read afterwards. Both lists are Guava immutable lists, so callers sharing an instance
 * cannot change them.
 */
package de.braretix.onx.person.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Under this default the two list parameters are non-null by contract; only invitedEmailAddress is
 * marked nullable.
 */
@ParametersAreNonnullByDefault
public class RegistrationFields
{

    private final ImmutableList<StaticRegistrationAttribute> _staticAttributes;

    /**
     * Each section configuration describes a group of profile attributes shown during
     * registration.
     */
    private final ImmutableList<ProfileSectionConfiguration> _profileAttributeSections;

    private final String _invitedEmailAddress;

    public RegistrationFields(
        final ImmutableList<StaticRegistrationAttribute> staticAttributes,
        final ImmutableList<ProfileSectionConfiguration> profileAttributeSections,
        @Nullable final String invitedEmailAddress)
    {
        _staticAttributes = staticAttributes;
        _profileAttributeSections = profileAttributeSections;
        _invitedEmailAddress = invitedEmailAddress;
    }

    @Nonnull
    public ImmutableList<StaticRegistrationAttribute> getStaticAttributes()
    {
        return _staticAttributes;
    }

    @Nonnull
    public ImmutableList<ProfileSectionConfiguration> getProfileAttributeSections()
    {
        return _profileAttributeSections;
    }

    /**
     * Null when no invited address was given; callers must check before using it, for example to
     * prefill the email field.
     */
    @CheckForNull
    public String getInvitedEmailAddress()
    {
        return _invitedEmailAddress;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("staticAttributes", _staticAttributes)
            .add("profileAttributeSections", _profileAttributeSections)
            .add("invitedEmailAddress", _invitedEmailAddress)
            .toString();
    }
}
