/*
 * Holds one external-id-to-EntityId pair and is returned as the row type of the multi-id
 * membership and subscription queries. It is Serializable, and besides the full constructor it has
 * a no-argument constructor plus setters so it can be filled field by field.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonEntityMappingIbatisModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private String _externalId;
    private EntityId _entityId;

    @Deprecated
    protected PersonEntityMappingIbatisModel() {
    }

    public PersonEntityMappingIbatisModel(String externalId, EntityId entityId) {
        this._externalId = externalId;
        this._entityId = entityId;
    }

    @Nonnull
    public String getExternalId() {
        return this._externalId;
    }

    public void setExternalId(String externalIdId) {
        this._externalId = externalIdId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return this._entityId;
    }

    public void setEntityId(EntityId entityId) {
        this._entityId = entityId;
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("externalId", this._externalId)
                .add("entityId", this._entityId)
                .toString();
    }
}
