/*
 * Mutable bean carrying the data entered during registration. Fields annotated with @Field map to
 * form field ids, and four of them are required; inviterHash, entityId, tenantId and
 * profileAttributes have no such mapping. The password is marked @AuditSensitive and is masked in
 * toString. Profile attributes are never null: they start empty, and a null passed to the setter
 * resets them to an empty map.
 */
package de.braretix.onx.person.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.auditing.shared.AuditSensitive;
import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Value object for the registration.
 * </p>
 */
public class RegistrationModel
{

    /**
     * The person's title.
     */
    @Field(id = "person.title")
    private String _title;

    /**
     * The person's firstname.
     */
    @Field(id = "person.firstname",
        required = true)
    private String _firstname;

    /**
     * The person's lastname.
     */
    @Field(id = "person.lastname",
        required = true)
    private String _lastname;

    /**
     * The person's birthday.
     */
    @Field(id = "person.birthday")
    private DateWithoutTimezone _birthday;

    /**
     * The person's email address.
     */
    @Field(id = "person.email",
        required = true)
    private String _email;

    /**
     * The person's password.
     */
    @AuditSensitive
    @Field(id = "person.password",
        required = true)
    private String _password;

    /**
     * Whether the terms have been accepted.
     */
    @Field(id = "person.terms")
    private boolean _termsAccepted;

    /**
     * Whether the additional terms have been accepted.
     */
    @Field(id = "person.additionalTerms")
    private boolean _additionalTermsAccepted;

    private String _inviterHash;

    /**
     * Nullable and unbound to any form field; set only through setEntityId.
     */
    private EntityId _entityId;

    @Field(id = "person.additionalTitle")
    private String _additionalTitle;

    private TenantId _tenantId;

    /**
     * Starts as an empty map so that getProfileAttributes never returns null, even when the setter
     * is never called.
     */
    private ImmutableMap<String, ProfileAttributeBlock> _profileAttributes =
        ImmutableMap.of();

    @CheckForNull
    public String getFirstname()
    {
        return _firstname;
    }

    public void setFirstname(@Nullable final String firstname)
    {
        _firstname = firstname;
    }

    @CheckForNull
    public String getLastname()
    {
        return _lastname;
    }

    public void setLastname(@Nullable final String lastname)
    {
        _lastname = lastname;
    }

    @CheckForNull
    public DateWithoutTimezone getBirthday()
    {
        return _birthday;
    }

    public void setBirthday(@Nullable final DateWithoutTimezone birthday)
    {
        _birthday = birthday;
    }

    @CheckForNull
    public String getEmail()
    {
        return _email;
    }

    public void setEmail(@Nullable final String email)
    {
        _email = email;
    }

    @CheckForNull
    public String getPassword()
    {
        return _password;
    }

    public void setPassword(@Nullable final String password)
    {
        _password = password;
    }

    /**
     * A boolean field defaults to false, so the terms count as not accepted until
     * setTermsAccepted(true) is called.
     */
    public boolean isTermsAccepted()
    {
        return _termsAccepted;
    }

    public void setTermsAccepted(final boolean termsAccepted)
    {
        _termsAccepted = termsAccepted;
    }

    public boolean isAdditionalTermsAccepted()
    {
        return _additionalTermsAccepted;
    }

    public void setAdditionalTermsAccepted(final boolean additionalTermsAccepted)
    {
        _additionalTermsAccepted = additionalTermsAccepted;
    }

    @CheckForNull
    public String getInviterHash()
    {
        return _inviterHash;
    }

    public void setInviterHash(@Nullable final String inviterHash)
    {
        _inviterHash = inviterHash;
    }

    @CheckForNull
    public EntityId getEntityId()
    {
        return _entityId;
    }

    public void setEntityId(@Nullable final EntityId entityId)
    {
        _entityId = entityId;
    }

    @Nonnull
    public TenantId getTenantId()
    {
        return _tenantId;
    }

    public void setTenantId(final TenantId tenantId)
    {
        _tenantId = tenantId;
    }

    @CheckForNull
    public String getAdditionalTitle()
    {
        return _additionalTitle;
    }

    public void setAdditionalTitle(@Nullable final String additionalTitle)
    {
        _additionalTitle = additionalTitle;
    }

    @CheckForNull
    public String getTitle()
    {
        return _title;
    }

    public void setTitle(@Nullable final String title)
    {
        _title = title;
    }

    @Nonnull
    public ImmutableMap<String, ProfileAttributeBlock> getProfileAttributes()
    {
        return _profileAttributes;
    }

    public void setProfileAttributes(
        @Nullable final ImmutableMap<String, ProfileAttributeBlock> profileAttributes)
    {
        // A null argument is replaced with an empty map to keep the getter's @Nonnull contract;
        // after setProfileAttributes(null), getProfileAttributes().size() returns 0.
        if (profileAttributes != null)
        {
            _profileAttributes = profileAttributes;
        }
        else
        {
            _profileAttributes = ImmutableMap.of();
        }
    }

    @Override
    public String toString()
    {
        // The password prints as "***" when set and as null when unset, so its value never appears
        // here. Profile attributes print only as a count; a map with three blocks shows 3. The
        // null check cannot trigger through the setters, because the field is never assigned null.
        return MoreObjects.toStringHelper(this)
            .add("title", _title)
            .add("firstname", _firstname)
            .add("lastname", _lastname)
            .add("birthday", _birthday)
            .add("email", _email)
            .add("password", _password == null ? null : "***")
            .add("termsAccepted", _termsAccepted)
            .add("additionalTermsAccepted", _additionalTermsAccepted)
            .add("inviterHash", _inviterHash)
            .add("entityId", _entityId)
            .add("tenantId", _tenantId)
            .add("additionalTitle", _additionalTitle)
            .add("profileAttributes",
                _profileAttributes == null ? null : _profileAttributes.size())
            .toString();
    }
}
