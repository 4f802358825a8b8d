/*
 * Mutable holder of one tenant's stored fields, filled through setters and read back by getters
 * without checks of its own. Tenant.fromDBModel copies every field into a Tenant value and passes
 * nulls through as they stand.
 */
package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DB-Objekt für das Persistieren von Tenants.
 */
@ParametersAreNonnullByDefault
public class DBTenantModel {

    private TenantId _id;

    private String _name;

    private String _logoId;
    
    private String _deeplKey;

    private String _subdomain;

    private String _globalHighlightColor;

    /**
     * A primitive boolean, so it reads false until set, and fromDBModel then yields a tenant with
     * Teams disabled.
     */
    private boolean _msTeamsEnabled;

    @Nonnull
    public TenantId getId() {
        return _id;
    }

    public void setId(TenantId id) {
        this._id = id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    @CheckForNull
    public String getLogoId() {
        return _logoId;
    }

    public void setLogoId(@Nullable String logoId) {
        _logoId = logoId;
    }

    @CheckForNull
    public String getDeeplKey() {
		return _deeplKey;
	}

	public void setDeeplKey(@Nullable String deeplKey) {
		_deeplKey = deeplKey;
	}

    @CheckForNull
    public String getSubdomain() {
        return _subdomain;
    }

    public void setSubdomain(@Nullable String subdomain) {
        _subdomain = subdomain;
    }

    @CheckForNull
    public String getGlobalHighlightColor() {
        return _globalHighlightColor;
    }

    public void setGlobalHighlightColor(@Nullable String globalHighlightColor) {
        _globalHighlightColor = globalHighlightColor;
    }

    public boolean isMsTeamsEnabled() {
        return _msTeamsEnabled;
    }

    public void setMsTeamsEnabled(boolean msTeamsEnabled) {
        _msTeamsEnabled = msTeamsEnabled;
    }

    /**
     * Only id and name are printed; logoId and deeplKey stay out of the output.
     */
    @Override
    public String toString() {
        // subdomain, globalHighlightColor and the Teams flag are left out as well, unlike
        // Tenant.toString, which prints every field.
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("name", _name)
            .toString();
    }

}
