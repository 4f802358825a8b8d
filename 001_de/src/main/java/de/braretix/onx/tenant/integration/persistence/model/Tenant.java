package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Serializable tenant value. Equality covers all four fields, so two tenants with the same id but
 * a different logoId or deeplKey are not equal.
 */
@SuppressWarnings("Immutable")
@ParametersAreNonnullByDefault
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private TenantId _id;

    private String _name;

    private String _logoId;

    private String _deeplKey;

    @Deprecated
    public Tenant() {

    }

    /**
     * The shorter constructors pass null for each optional field they omit.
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

	@Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("name", _name)
            .add("logoId", _logoId)
            .add("deeplKey", _deeplKey).toString();
    }

    /**
     * @return all hashable members of this class, especially for {@link #hashCode()}/{@link #equals(Object)}.
     */
    @SuppressWarnings("null")
    @Nonnull
    private Object[] hashObjects() {
        // equals and hashCode both compare this array, so a field added to the class must be added
        // here to take part in either.
        return new Object[] { _id, _name, _logoId, _deeplKey };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || (obj instanceof Tenant && Arrays.equals(hashObjects(), ((Tenant) obj).hashObjects()));
    }

    /**
     * Copies all four fields one to one; a null id or name in the DB model passes through
     * unchecked.
     */
    public static Tenant fromDBModel(DBTenantModel dbTenantModel) {
        return new Tenant(
            dbTenantModel.getId(),
            dbTenantModel.getName(),
            dbTenantModel.getLogoId(),
            dbTenantModel.getDeeplKey());
    }
}
