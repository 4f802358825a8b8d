/*
 * Turns each configured LDAP search context into a lazily fetched stream of person import models
 * and chains all of them into one iterable. getImportModels builds one batch iterator per context
 * through LDAPSearchContextIterator. Each iterator gets its own PersonAttributesMapper, and all
 * mappers share the caller's ImportStatistics; the iterators are concatenated in list order. The
 * mapper turns each LDAP entry into an LDAPPersonImportModel by resolving its external id and
 * domain and copying the mapped attribute values. Entries it cannot map yield null and are counted
 * as skipped or failed. The context list must be injected before getImportModels is called.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.ImportStatistics.ImportErrorType;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Iterator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

/**
 * Data provider for LDAP imports using a configurable mapper to retrieve the data.
 *
 */
@ParametersAreNonnullByDefault
public class LDAPPersonImportDataProvider extends MappingBasedPersonImportDataProvider<LDAPPersonImportModel> {

    /**
     * Search contexts to import from, in the order their results are returned.
     */
    private List<LDAPSearchContext> _ldapSearchContextList;

    @Autowired
    private DomainResolver _domainResolver;

    public LDAPPersonImportDataProvider() throws ImportException {
    }

    @Required
    public void setLdapSearchContextList(List<LDAPSearchContext> ldapSearchContextList) {
        _ldapSearchContextList = ldapSearchContextList;
    }

    @Override
    public Iterable<List<LDAPPersonImportModel>> getImportModels(final ImportStatistics statistics) throws ImportException {
        final List<Iterator<List<LDAPPersonImportModel>>> sources = Lists.newArrayList();

        // Each paged iterator opens its read-only directory context while it is being built here,
        // so connections are acquired before any batch is read.
        for (final LDAPSearchContext searchContext : _ldapSearchContextList) {
            IMPORT_LOG.info("Loading import models: {}", getClass().getName());
            sources.add(LDAPSearchContextIterator.getImportModelsFromContext(InternalLDAPSearchContext.createFrom(searchContext),
                new PersonAttributesMapper(searchContext.getExternalIdField(), statistics)));
        }

        // Every call to iterator() concatenates the same underlying iterators, so batches consumed
        // by one traversal are not produced again by a later one.
        return () -> Iterators.concat(sources.iterator());
    }

    /**
     * Mapper for retrieving the data from LDAP and putting it into the import models.
     *
     */
    @ParametersAreNonnullByDefault
    private class PersonAttributesMapper extends AbstractContextMapper<LDAPPersonImportModel> {
        private final ExternalIdField _externalIdField;
        private final ImportStatistics _statistics;

        PersonAttributesMapper(final ExternalIdField externalIdField, final ImportStatistics statistics) {
            _externalIdField = externalIdField;
            _statistics = statistics;
        }

        @Override
        protected LDAPPersonImportModel doMapFromContext(final DirContextOperations contextOperations) {
            try {
                // Loaded before incProcessed, so if the mapping fails the entry is recorded as
                // failed but never counted as processed.
                final FieldMapping fieldMapping = getFieldMapping();
                _statistics.incProcessed(1);

                final String externalId = LDAPExternalIdUtil.getExternalIdAsString(contextOperations, _externalIdField);
                // Without an external id the model cannot be matched, so the entry is recorded as
                // skipped under its DN instead of failed.
                if (externalId == null) {
                    IMPORT_LOG.error("Failed to create import model for entry with dn " + contextOperations.getDn().toString()
                        + ". No external id found for field " + _externalIdField);
                    _statistics.incSkipped(ImportErrorType.MISSING_EXTERNAL_ID,
                        contextOperations.getDn().toString());
                    return null;
                }

                // The model starts from an empty DBPerson and keeps the raw attributes and DN, so
                // later steps such as role extraction can read them.
                final LDAPPersonImportModel result = new LDAPPersonImportModel(new DBPerson(),
                    _externalIdField.getFieldName(), externalId, contextOperations.getAttributes(),
                    contextOperations.getDn(), _domainResolver.getDomain(contextOperations.getDn()));
                // One source attribute can feed several target fields, and each field gets the
                // same values. An absent attribute contributes an empty list, but its field
                // parameters are still added.
                for (final String attributeName : fieldMapping.getSourceAttributeNames()) {
                    try {
                        final Object[] values = contextOperations.getObjectAttributes(attributeName);
                        for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
                            result.getImportedValues().putAll(juCoFieldName,
                                values != null ? ImmutableList.copyOf(values) : ImmutableList.of());
                            result.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));
                        }
                    } catch (final RuntimeException e) {
                        // Only this attribute is dropped; the rest of the entry is still mapped.
                        IMPORT_LOG.warn("Could not get attribute with name " + attributeName + ". Skipping this attribute.", e);
                    }
                }
                IMPORT_LOG.info("Retrieved person from LDAP with external id " + result.getExternalId());
                return result;
            } catch (final NamingException e) {
                // A naming failure discards the whole entry and counts it as failed under its DN.
                _statistics.incFailed(ImportErrorType.EXCEPTION, contextOperations.getDn().toString());
                IMPORT_LOG.error("Failed to create import model for entry with dn "
                    + contextOperations.getDn().toString(), e);
                return null;
            } catch (final ImportException e1) {
                // No DN is recorded here because the failure concerns the mapping configuration,
                // not the entry.
                _statistics.incFailed(ImportErrorType.EXCEPTION, "Failed to load field mapping.");
                IMPORT_LOG.error("Failed to load field mapping.", e1);
                return null;
            }
        }
    }
}
