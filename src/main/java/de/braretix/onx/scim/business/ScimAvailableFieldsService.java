/*
 * Thin service over ScimAvailableFieldsMapper for a tenant's custom SCIM field names. getAll reads
 * them, and replaceAllFields swaps the whole collection inside a Spring transaction.
 */
package de.braretix.onx.scim.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.ScimAvailableFieldsMapper;

import java.util.Collection;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScimAvailableFieldsService {

    private final ScimAvailableFieldsMapper _scimAvailableFieldsMapper;

    @Autowired
    public ScimAvailableFieldsService(final ScimAvailableFieldsMapper scimAvailableFieldsMapper) {
        _scimAvailableFieldsMapper = scimAvailableFieldsMapper;
    }

    public Set<String> getAll(final TenantId tenantId) {
        return _scimAvailableFieldsMapper.getAll(tenantId);
    }

    /**
     * The replacement commits or rolls back as one unit when called through the Spring proxy.
     */
    @Transactional
    public void replaceAllFields(final Collection<String> fields, final TenantId tenantId) {
        _scimAvailableFieldsMapper.replaceAllFields(fields, tenantId);
    }

}
