/*
 * Loads persons from one or more LDAP search locations and maps each directory entry to an
 * LDAPPersonImportModel using the tenant's field mapping. getImportModels builds one batch
 * iterator per configured search context, each with its own PersonAttributesMapper, and
 * concatenates them in the configured order. The mapper counts each entry, skips entries without
 * an external id, copies all values of every mapped attribute, and records a failure when reading
 * the entry throws NamingException. All mappers of one call share the same field mapping and
 * statistics object. The search context list must be set before afterPropertiesSet.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

public class LDAPPersonImportDataProvider
    extends
    MappingBasedPersonImportDataProvider<LDAPPersonImportModel>
{
    /**
     * Required; checked in afterPropertiesSet.
     */
    private List<LDAPSearchContext> _ldapSearchContextList;

    /**
     * Derives the domain stored in each model from the entry's DN.
     */
    @Autowired
    private DomainResolver _domainResolver;

    public LDAPPersonImportDataProvider()
        throws ImportException
    {
        // nothing to do
    }

    /**
     * Define settings to all locations from which users are to be retrieved.
     */
    public void setLdapSearchContextList(final List<LDAPSearchContext> ldapSearchContextList)
    {
        _ldapSearchContextList = ldapSearchContextList;
    }

    @Override
    public void afterPropertiesSet()
        throws Exception
    {
        // Fails start-up with IllegalArgumentException before the base checks run if no search
        // locations were set.
        Assert.notNull(_ldapSearchContextList,
                "Property 'ldapSearchContextList' is required.");

        super.afterPropertiesSet();
    }

    @Override
    public Iterable<List<LDAPPersonImportModel>> getImportModels(final ImportSettings importSettings,
                                                                 final ImportStatistics statistics)
        throws ImportException
    {
        final TenantId tenantId = importSettings.getTenantId();
        // Resolved once and shared by the mappers of all search contexts.
        final FieldMapping fieldMapping = getFieldMapping(tenantId);

        final List<Iterator<List<LDAPPersonImportModel>>> sources = Lists.newArrayList();

        for (LDAPSearchContext searchContext : _ldapSearchContextList)
        {
            // Logged once per search context; it names the provider class, not the context.
            PersonImportService.IMPORT_LOG.info("Loading import models: {}",
                    getClass().getName());

            // Each context gets a mapper that carries that context's own external-id field, while
            // tenant, mapping and statistics are shared.
            sources.add(LDAPSearchContextIterator.getImportModelsFromContext(InternalLDAPSearchContext.createFrom(searchContext),
                    new PersonAttributesMapper(
                            searchContext.getExternalIdField(),
                            tenantId,
                            fieldMapping,
                            statistics)));
        }

        // Batches come from the first context until it is exhausted, then from the next, in list
        // order.
        return () -> Iterators.concat(sources.iterator());
    }

    @Override
    public ImportMethod getImportMethod()
    {
        return ImportMethod.LDAP;
    }

    /**
     * Non-static inner class, so it can reach the outer provider's domain resolver.
     */
    private class PersonAttributesMapper
        extends
        AbstractContextMapper<LDAPPersonImportModel>
    {
        private final ExternalIdField _externalIdField;
        private final TenantId _tenantId;
        private final FieldMapping _fieldMapping;
        private final ImportStatistics _statistics;

        PersonAttributesMapper(final ExternalIdField externalIdField,
                               final TenantId tenantId,
                               final FieldMapping fieldMapping,
                               final ImportStatistics statistics)
        {
            _externalIdField = externalIdField;
            _tenantId = tenantId;
            _fieldMapping = fieldMapping;
            _statistics = statistics;
        }

        @Override
        protected @Nullable LDAPPersonImportModel doMapFromContext(final DirContextOperations ctx)
        {
            LDAPPersonImportModel result;
            try
            {
                // Counted before any check, so skipped and failed entries are included in the
                // processed count.
                _statistics.incProcessed(1);
                // Null when the entry carries no value for the configured id field.
                String externalId = LDAPExternalIdUtil.getExternalIdAsString(ctx,
                        _externalIdField);
                if (externalId == null)
                {
                    PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn "
                                     + ctx.getDn()
                                         .toString()
                                     + ". No external id found for field "
                                     + _externalIdField);
                    // Skips are recorded under the entry's DN, because there is no id to report.
                    _statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID,
                            ctx.getDn()
                                .toString());
                    return null;
                }

                // Keeps the id field name, the id, the raw attributes, the DN and the resolved
                // domain next to the mapped values.
                result = new LDAPPersonImportModel(new DBPerson(),
                        _externalIdField.getFieldName(),
                        externalId,
                        _tenantId,
                        ctx.getAttributes(),
                        ctx.getDn(),
                        _domainResolver.getDomain(ctx.getDn()));

                // Get person attributes and map to JuCo
                for (String attributeName : _fieldMapping.getSourceAttributeNames())
                {
                    // A failure on one attribute is logged as a warning and that attribute
                    // skipped; the entry is still returned.
                    try
                    {
                        // Reads all values of a possibly multi-valued attribute; null is handled
                        // as no values.
                        Object[] values = ctx.getObjectAttributes(attributeName);
                        // Every JuCo field mapped from this LDAP attribute gets all of its values
                        for (String juCoFieldName : _fieldMapping.getJuCoField(attributeName))
                        {
                            // Each target field gets every value, e.g. two mail values give two
                            // entries; an absent attribute adds no values, but the parameters
                            // below are still added.
                            result.getImportedValues()
                                .putAll(juCoFieldName,
                                    values != null
                                            ? ImmutableList.copyOf(values)
                                            : ImmutableList.of());

                            result.addFieldParameters(juCoFieldName,
                                    _fieldMapping.getAttributeParameters(attributeName));
                        }
                    }
                    catch (RuntimeException e)
                    {
                        PersonImportService.IMPORT_LOG.warn("Could not get attribute with name "
                                        + attributeName
                                        + ". Skipping this attribute.",
                                e);
                    }
                }

                PersonImportService.IMPORT_LOG.info("Retrieved person from LDAP with external id " + result.getExternalId());
            }
            catch (NamingException e)
            {
                // A NamingException marks the whole entry as failed and drops it; it was already
                // counted as processed above.
                _statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION,
                        ctx.getDn()
                            .toString());
                PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn "
                                 + ctx.getDn()
                                     .toString(),
                        e);
                return null;
            }
            return result;
        }
    }
}
