/*
 * Holds the security identity of a signed-in person for Spring Security: a profile id and username
 * that define identity, an authority list, four account status flags, and a tenant id and password
 * that can change later. The eight-argument constructor grants only ROLE_USER and hands everything
 * to the full constructor, which stores each value as given. The tenant id can be replaced and the
 * password replaced or erased after construction, but equals and hashCode look only at profile id
 * and username, so those later changes never alter how two users compare.
 */
package de.braretix.onx.security.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;

import java.util.Collection;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;

public class JustConnectUser implements UserDetails, CredentialsContainer {

    private static final long serialVersionUID = 5L;

    /**
     * String form of the profile id; getId parses it anew on every call instead of keeping a
     * parsed copy.
     */
    private final String _profileId;

    private final String _username;

    private final Collection<? extends GrantedAuthority> _authorities;

    private final boolean _accountNonExpired;

    private final boolean _accountNonLocked;

    private final boolean _credentialsNonExpired;

    private final boolean _enabled;

    /**
     * Not final because setTenantId can replace it after construction.
     */
    private @Nullable String _tenantId;

    /**
     * Not final so that setPassword and eraseCredentials can change it.
     */
    private @Nullable String _password;

    public JustConnectUser(
        String profileId,
        String username,
        @Nullable String password,
        boolean accountNonExpired,
        boolean accountNonLocked,
        boolean credentialsNonExpired,
        boolean enabled,
        @Nullable String tenantId
    ) {
        // The default authority list holds the single authority ROLE_USER.
        this(
            profileId,
            username,
            password,
            AuthorityUtils.createAuthorityList("ROLE_USER"),
            accountNonExpired,
            accountNonLocked,
            credentialsNonExpired,
            enabled,
            tenantId
        );
    }

    public JustConnectUser(
        String profileId,
        String username,
        @Nullable String password,
        Collection<? extends GrantedAuthority> authorities,
        boolean accountNonExpired,
        boolean accountNonLocked,
        boolean credentialsNonExpired,
        boolean enabled,
        @Nullable String tenantId
    ) {
        _profileId = profileId;
        _username = username;
        _password = password;
        // Assigned directly, so this user shares the caller's collection rather than holding its
        // own copy.
        _authorities = authorities;
        _accountNonExpired = accountNonExpired;
        _accountNonLocked = accountNonLocked;
        _credentialsNonExpired = credentialsNonExpired;
        _enabled = enabled;
        _tenantId = tenantId;
    }

    public String getProfileId() {
        return _profileId;
    }

    /**
     * The id of the person, taken from the profile id.
     */
    public long getId() {
        // Parses the stored profile id, turns it into a person id and returns that id's number, so
        // the result depends only on the profile id string.
        return ProfileId.parseNonnull(_profileId).asPersonId().getId();
    }

    /**
     * @return can be <code>null</code>
     */
    public @Nullable String getTenantId() {
        return _tenantId;
    }

    public void setTenantId(@Nullable String tenantId) {
        _tenantId = tenantId;
    }

    public void setPassword(@Nullable String password) {
        _password = password;
    }

    @Override
    public void eraseCredentials() {
        // Clears only the password; tenant id, authorities and status flags stay as they were.
        _password = null;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return _authorities;
    }

    @Override
    public @Nullable String getPassword() {
        return _password;
    }

    @Override
    public String getUsername() {
        return _username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return _accountNonExpired;
    }

    @Override
    public boolean isAccountNonLocked() {
        return _accountNonLocked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return _credentialsNonExpired;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the hashCode contract; tenant id,
        // password, authorities and flags have no effect here.
        return Objects.hash(_profileId, _username);
    }

    @Override
    public boolean equals(final Object obj) {
        return (this == obj) || ((obj instanceof JustConnectUser) &&
            Objects.equals(_profileId, ((JustConnectUser) obj)._profileId) &&
            Objects.equals(_username, ((JustConnectUser) obj)._username));
    }

    @Override
    public String toString() {
        // The password is left out, so printing or logging a user does not reveal it.
        return MoreObjects.toStringHelper(getClass())
                          .add("profileId", _profileId)
                          .add("username", getUsername())
                          .add("authorities", getAuthorities())
                          .add("accountNonExpired", isAccountNonExpired())
                          .add("accountNonLocked", isAccountNonLocked())
                          .add("credentialsNonExpired", isCredentialsNonExpired())
                          .add("enabled", isEnabled())
                          .add("tenantId", getTenantId())
                          .toString();
    }

}
