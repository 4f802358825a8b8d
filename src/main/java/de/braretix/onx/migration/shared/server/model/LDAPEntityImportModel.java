/*
 * Entity import model that carries the directory attributes fetched for one LDAP entry, alongside
 * an initially empty EntityImportBean with no admin ID.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

/**
 * {@link EntityImportModel} for LDAPPersonImportDataProvider.
 */
public class LDAPEntityImportModel<T> extends EntityImportModel<T> {
    private final Attributes _attributes;

    /**
     * @param attributes
     *            fetched attributes from LDAP server
     */
    public LDAPEntityImportModel(@Nonnull Attributes attributes) {
        // The inherited bean starts empty, so its fields stay null until they are set through
        // getEntity.
        super();
        _attributes = attributes;
    }

    @Nonnull
    public Attributes getAttributes() {
        return _attributes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("attributes", _attributes)
            .toString();
    }
}
