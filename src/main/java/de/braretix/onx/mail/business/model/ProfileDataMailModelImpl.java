/*
 * Mutable bean implementation of ProfileDataMailModel. A caller creates it with the default
 * constructor, fills each field through its setter, then hands it on as the read-only interface.
 * Nothing here enforces the getters' non-null contracts, so a getter whose setter was never called
 * returns null.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ProfileDataMailModelImpl implements ProfileDataMailModel {

    private MailReceiver _receiver;
    private PersonId _personId;
    private String _firstname;
    private String _lastname;
    private String _email;
    private String _externalId;

    private String _url;
    /**
     * Typed as ImmutableMap, so the map returned by getProfileData cannot be changed through the
     * model.
     */
    private ImmutableMap<String, String> _profileData;

    @Override
    public MailReceiver getReceiver() {
        return _receiver;
    }

    public void setReceiver(MailReceiver receiver) {
        _receiver = receiver;
    }

    @Override
    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(@Nonnull PersonId personId) {
        _personId = personId;
    }

    @Override
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(@Nonnull String firstname) {
        _firstname = firstname;
    }

    @Override
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(@Nonnull String lastname) {
        _lastname = lastname;
    }

    @Override
    public String getEmail() {
        return _email;
    }

    public void setEmail(@Nonnull String email) {
        _email = email;
    }

    @Override
    public String getExternalId() {
        return _externalId;
    }

    /**
     * This is the one setter annotated to accept null, matching the nullable external id in the
     * interface.
     */
    public void setExternalId(@Nullable String externalId) {
        _externalId = externalId;
    }

    @Override
    public Map<String, String> getProfileData() {
        return _profileData;
    }

    public void setProfileData(ImmutableMap<String, String> profileData) {
        _profileData = profileData;
    }

    @Override
    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("receiver", _receiver)
            .add("personId", _personId)
            .add("firstname", _firstname)
            .add("lastname", _lastname)
            .add("email", _email)
            .add("externalId", _externalId)
            .add("url", _url)
            .add("profileData", _profileData == null ? null : _profileData.size())
            .toString();
    }
}
