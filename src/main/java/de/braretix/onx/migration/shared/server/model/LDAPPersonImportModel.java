package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.naming.Name;
import javax.naming.directory.Attributes;

/**
 * {@link PersonImportModel} for LDAPPersonImportDataProvider.
 */
public class LDAPPersonImportModel extends PersonImportModel<String> {

    /**
     * The external id passed to the parent is username@domain. This class also keeps the bare
     * username separately.
     */
    private final Attributes _attributes;

    /**
     * The DN of the LDAP person corresponding to the stored external ID.
     */
    private final Name _dn;

    /**
     * The external ID without a domain part.
     */
    private final String _externalIdWithoutDomain;

    /**
     * Constructor.
     *
     * @param person
     *            existing person or new Person object
     * @param externalIdField The name of the field used for identifying the user.
     * @param externalId The external ID, without a domain part.
     * @param attributes LDAP attributes as retrieved from the search.
     * @param dn The DN of the person as retrieved from the search.
     * @param domain The domain associated with the LDAP person.
     */
    public LDAPPersonImportModel(@Nonnull DBPerson person, @Nonnull String externalIdField,
        @Nonnull String externalId, @Nonnull TenantId tenantId, @Nonnull Attributes attributes, @Nonnull Name dn,
        @Nonnull DomainResolver.Domain domain) {
        // Combines the username with the domain name. If the domain name is empty, the external id
        // is just the username.
        super(person, LDAPPersonIdentifier.fromName(externalIdField, externalId, domain)
            .toExternalIdString(), tenantId);
        _externalIdWithoutDomain = externalId;
        _attributes = attributes;
        _dn = dn;
    }

    @Nonnull
    public Attributes getAttributes() {
        return _attributes;
    }

    @Nonnull
    public Name getDN() {
        return _dn;
    }

    @Nonnull
    public String getExternalIdWithoutDomain() {
        return _externalIdWithoutDomain;
    }

    /**
     * Offers the external id without its domain part as an alternative identifier for the same
     * person.
     */
    @Override
    public String getFallbackExternalId() {
        return getExternalIdWithoutDomain();
    }

    @Override
    public <R> R accept(PersonImportModelVisitor<R> v) {
        return v.visitLDAPPersonImportModel(this);
    }

    /**
     * Neither external id appears here, only the attributes and DN.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("attributes", _attributes)
            .add("dn", _dn)
            .toString();
    }
}
