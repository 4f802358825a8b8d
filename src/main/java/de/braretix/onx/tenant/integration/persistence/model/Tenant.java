/*
 * Tenant is a serializable tenant record with an id, name, logo, DeepL key, subdomain, highlight
 * color and Teams flag. Its constructors chain from short to long, each passing null for what it
 * lacks. The seven-argument form builds on the four-argument one and then sets the remaining
 * fields. fromDBModel copies a DBTenantModel through that widest constructor. Equality and hashing
 * both run over one array of all seven fields.
 */
package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@SuppressWarnings("Immutable")
@ParametersAreNonnullByDefault
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private TenantId _id;

    private String _name;

    private String _logoId;

    private String _deeplKey;

    private String _subdomain;

    private String _globalHighlightColor;

    private boolean _msTeamsEnabled;

    /**
     * Leaves every field at its Java default: null references and false. So even getId and
     * getName, marked non-null, return null on an instance built this way.
     */
    @Deprecated
    public Tenant() {

    }

    /**
     * Chains through the three- and four-argument constructors with nulls. Subdomain and highlight
     * color stay null and the Teams flag stays false.
     */
    public Tenant(TenantId id, String name) {
        this(id, name, null);
    }

    public Tenant(TenantId id, String name, @Nullable String logoId) {
        this(id, name, logoId, null);
    }
    
    public Tenant(TenantId id, String name, @Nullable String logoId, @Nullable String deeplKey) {
        this._id = id;
        this._name = name;
        this._logoId = logoId;
        this._deeplKey = deeplKey;
    }

    /**
     * subdomain, logoId, globalHighlightColor and deeplKey may be null.
     */
    public Tenant(TenantId id, String name, @Nullable String subdomain, @Nullable String logoId,
            @Nullable String globalHighlightColor, @Nullable String deeplKey, boolean msTeamsEnabled) {
        // Delegating first lets the four-argument constructor set id, name, logo and DeepL key;
        // only the last three fields are assigned here. Subdomain comes before logoId in this
        // parameter list but logoId is third in the shorter ones, so positional arguments must be
        // checked carefully.
        this(id, name, logoId, deeplKey);
        this._subdomain = subdomain;
        this._globalHighlightColor = globalHighlightColor;
        this._msTeamsEnabled = msTeamsEnabled;
    }

    @Nonnull
    public TenantId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getLogoId() {
        return _logoId;
    }
    @CheckForNull
    public String getDeeplKey() {
        return _deeplKey;
    }

    @CheckForNull
    public String getSubdomain() {
        return _subdomain;
    }

    @CheckForNull
    public String getGlobalHighlightColor() {
        return _globalHighlightColor;
    }

    public boolean isMsTeamsEnabled() {
        return _msTeamsEnabled;
    }

	@Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("name", _name)
            .add("logoId", _logoId)
            .add("deeplKey", _deeplKey)
            .add("subdomain", _subdomain)
            .add("globalHighlightColor", _globalHighlightColor)
            .add("msTeamsEnabled", _msTeamsEnabled).toString();
    }

    /**
     * @return all hashable members of this class, especially for {@link #hashCode()}/{@link #equals(Object)}.
     */
    @SuppressWarnings("null")
    @Nonnull
    private Object[] hashObjects() {
        // The element order fixes both hashCode and equals, and adding a field here adds it to
        // both. The boolean is boxed to Boolean, and null elements are fine because
        // Arrays.hashCode and Arrays.equals accept them.
        return new Object[] { _id, _name, _logoId, _deeplKey, _subdomain, _globalHighlightColor, _msTeamsEnabled };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, unlike getClass, so a subclass instance with the same seven field
        // values compares equal. Fields are compared pairwise with equals.
        return this == obj
            || (obj instanceof Tenant && Arrays.equals(hashObjects(), ((Tenant) obj).hashObjects()));
    }

    /**
     * Arguments follow the widest constructor's order, with subdomain before logoId, not the
     * getter order of the source model.
     */
    public static Tenant fromDBModel(DBTenantModel dbTenantModel) {
        return new Tenant(
            dbTenantModel.getId(),
            dbTenantModel.getName(),
            dbTenantModel.getSubdomain(),
            dbTenantModel.getLogoId(),
            dbTenantModel.getGlobalHighlightColor(),
            dbTenantModel.getDeeplKey(),
            dbTenantModel.isMsTeamsEnabled());
    }
}
