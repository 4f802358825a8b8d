/*
 * Jackson request body for internal profile creation. It holds the six submitted values unchanged
 * and copies them into a new RegistrationModel on demand.
 */
package de.braretix.api.profile.controller.internal.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.model.RegistrationModel;

public class InternalCreateProfileModel
{
    final String _firstName;
    final String _lastName;
    final String _email;
    final TenantId _tenantId;
    final String _password;
    final boolean _termsAccepted;

    /**
     * Jackson binds each JSON property by name through this constructor, and nothing is validated
     * here. Absent string or tenantId properties arrive as null, and termsAccepted, being a
     * primitive with a declared default of false, ends up false when missing.
     */
    @JsonCreator
    public InternalCreateProfileModel(
        @JsonProperty("firstName") final String firstName,
        @JsonProperty("lastName") final String lastName,
        @JsonProperty("email") final String email,
        @JsonProperty("tenantId") final TenantId tenantId,
        @JsonProperty("password") final String password,
        @JsonProperty(value = "termsAccepted", defaultValue = "false") final boolean termsAccepted)
    {
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _tenantId = tenantId;
        _password = password;
        _termsAccepted = termsAccepted;
    }

    /**
     * Builds a new RegistrationModel on every call and copies each field across one to one. Note
     * that firstName and lastName map to setFirstname and setLastname.
     */
    public RegistrationModel toRegistrationModel()
    {
        final RegistrationModel registrationModel = new RegistrationModel();
        registrationModel.setFirstname(_firstName);
        registrationModel.setLastname(_lastName);
        registrationModel.setEmail(_email);
        registrationModel.setPassword(_password);
        registrationModel.setTenantId(_tenantId);
        registrationModel.setTermsAccepted(_termsAccepted);
        return registrationModel;
    }
}
