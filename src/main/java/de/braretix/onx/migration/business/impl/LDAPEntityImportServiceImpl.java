/*
 * Supplies the base import service with entity import models read from a list of LDAP search
 * contexts, and answers which known entities can still be found in that source. For each context
 * the entries are turned into models by EntityAttributesMapper, which takes the external id from
 * the context's id field and hands every mapped attribute's values to the set command of each
 * target field. Batches from all contexts are joined into one lazy stream. Both setters need to be
 * called before an import or lookup runs, because the context list and the field mapping are read
 * without null checks.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportInformationService;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.mapper.EntityFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.toolbox.clock.Clock;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

@ParametersAreNonnullByDefault
public class LDAPEntityImportServiceImpl extends AbstractEntityImportServiceImpl<String, LDAPEntityImportModel<String>>
        implements EntityImportInformationService {

    /**
     * Each search context carries its own query and its own external id field; the list is read in
     * full by getImportModels and by findEntitiesInImportSource.
     */
    private List<LDAPSearchContext> _ldapSearchContextList;

    /**
     * Maps an LDAP attribute name to the target field names it feeds; it stays null until
     * setFieldsMappingFile succeeds.
     */
    private FieldMapping _fieldMapping;

    /**
     * Handed to the base class through getEntityImportDAO and used here to turn batches of
     * external ids into internal entity ids.
     */
    @Autowired
    private EntityImportDAO<String> _entityImportDAO;

    /**
     * All collaborators go straight to the base class; the qualifier picks the tenant supplier
     * bean by its name, since a plain type match could be ambiguous.
     */
    @Autowired
    public LDAPEntityImportServiceImpl(final PersonService personService,
                                       final UpdateEventHandler updateEventHandler, final JCEventBus eventBus,
                                       final Clock clock, final ImportResultMailService importResultMailService,
                                       final ImportProcessLockService importProcessLockService, @Qualifier("importTenantIdSupplier")
                                       final Supplier<TenantId> importTenantIdSupplier) {
        super(personService, updateEventHandler, eventBus, clock, importResultMailService, importProcessLockService, importTenantIdSupplier);
    }

    public void setLdapSearchContextList(final List<LDAPSearchContext> ldapSearchContextList) {
        _ldapSearchContextList = ldapSearchContextList;
    }

    /**
     * The mapping file is loaded at configuration time, so a bad path fails here rather than
     * during an import; the IOException is logged and rethrown wrapped in an ImportException.
     */
    public void setFieldsMappingFile(final String fieldsMappingFile) throws ImportException {
        try {
            _fieldMapping = new PropertiesBasedFieldMapping(fieldsMappingFile);
        } catch (final IOException e) {
            IMPORT_LOG.error("Could not open field mapping  file " + fieldsMappingFile, e);
            throw new ImportException("Could not open field mapping  file " + fieldsMappingFile, e);
        }
    }

    /**
     * Nothing is searched when this returns: each call to iterator() calls
     * getImportModelsFromContext again for every context, so iterating twice sends the queries
     * twice.
     */
    @Override
    @Nonnull
    protected Iterable<List<LDAPEntityImportModel<String>>> getImportModels(final ImportSettings importSettings, final ImportStatistics statistics) throws ImportException {
        return new Iterable<List<LDAPEntityImportModel<String>>>() {

            @Override
            public Iterator<List<LDAPEntityImportModel<String>>> iterator() {
                final List<Iterator<List<LDAPEntityImportModel<String>>>> sources = Lists.newArrayList();
                // A context whose retrieval throws ImportException is logged and counted as one
                // failed import, and the remaining contexts still contribute their batches.
                for (final LDAPSearchContext searchContext : _ldapSearchContextList) {
                    try {
                        IMPORT_LOG.info("Loading import models: {}", getClass().getName());
                        sources.add(LDAPSearchContextIterator.getImportModelsFromContext(
                                InternalLDAPSearchContext.createFrom(searchContext),
                                new EntityAttributesMapper(searchContext.getExternalIdField())));
                    } catch (final ImportException e) {
                        IMPORT_LOG.error("Error occured while retrieving entities from import source.", e);
                        statistics.incFailedImports();
                    }
                    statistics.incProcessed(sources.size());
                }
                // The per-context iterators are chained, so all batches of the first context come
                // before those of the second, and so on.
                return Iterators.concat(sources.iterator());
            }
        };
    }

    /**
     * Builds one full import model per directory entry from that entry's attributes; it is an
     * inner class because it reads the outer _fieldMapping.
     */
    @ParametersAreNonnullByDefault
    private class EntityAttributesMapper extends AbstractContextMapper<LDAPEntityImportModel<String>> {

        private final ExternalIdField _entityIdField;

        public EntityAttributesMapper(final ExternalIdField entityIdField) {
            super();
            _entityIdField = entityIdField;
        }

        @Override
        protected LDAPEntityImportModel<String> doMapFromContext(final DirContextOperations contextOperations) {
            final Attributes attrs = contextOperations.getAttributes();
            final LDAPEntityImportModel<String> result = new LDAPEntityImportModel<>(attrs);
            final EntityImportBean<String> entity = result.getEntity();
            // The external id is null when the entry lacks the configured id attribute or a GUID
            // value is malformed; it is set anyway.
            final String externalId = LDAPExternalIdUtil.getExternalIdAsString(attrs, _entityIdField);
            entity.setExternalId(externalId);
            final EntityFieldsMapper<String> mapper = new EntityFieldsMapper<>();

            try {
                final NamingEnumeration<? extends Attribute> enumeration = attrs.getAll();
                while (enumeration.hasMore()) {
                    final Attribute attribute = enumeration.next();
                    final String attributeName = attribute.getID();
                    // One LDAP attribute can feed several target fields, and each of them receives
                    // the full list of that attribute's values.
                    for (final String juCoFieldName : _fieldMapping.getJuCoField(attributeName)) {
                        final SetCommand<LDAPEntityImportModel<String>> command = mapper.getCommand(juCoFieldName);
                        // Target fields that EntityFieldsMapper has no set command for are skipped
                        // without logging.
                        if (command == null) {
                            continue;
                        }
                        // All values are collected in enumeration order, so a multi-valued
                        // attribute reaches the command complete rather than as its first value
                        // only.
                        final NamingEnumeration<?> attValues = attribute.getAll();
                        final ImmutableList.Builder<Object> valuesBuilder = ImmutableList.builder();
                        while (attValues.hasMoreElements()) {
                            valuesBuilder.add(attValues.next());
                        }
                        final ImmutableList<Object> values = valuesBuilder.build();
                        // The guard keeps the message from being built when debug logging is off.
                        if (IMPORT_LOG.isDebugEnabled()) {
                            final StringBuffer sb = new StringBuffer();
                            sb.append("Setting ").append(attributeName).append(" with values: ").append(values);
                            sb.append(" of entity ").append(entity.getExternalId());
                            IMPORT_LOG.debug(sb.toString());
                        }
                        // The accessor returns null for every parameter name and false for
                        // synchronize, so commands run without parameters and without
                        // synchronization.
                        command.set(result, values, new SetCommand.ParameterAccessor() {
                            @Override
                            public String getParameter(final String parameterName) {
                                return null;
                            }

                            @Override
                            public boolean synchronize() {
                                return false;
                            }
                        });
                    }
                }
            } catch (final NamingException e) {
                IMPORT_LOG.error("Could not get attribute. Skipping this entry!");
            }
            IMPORT_LOG.info("Retrieved entity from LDAP with name " + entity.getName());
            return result;
        }
    }

    @Override
    protected EntityImportDAO<String> getEntityImportDAO() {
        return _entityImportDAO;
    }

    /**
     * Reads only the external id of each entry, so existence checks work without building full
     * models.
     */
    private static class EntityExternalIdMapper extends AbstractContextMapper<String> {

        private final ExternalIdField _entityIdField;

        public EntityExternalIdMapper(final ExternalIdField entityIdField) {
            super();
            _entityIdField = entityIdField;
        }

        @Override
        protected String doMapFromContext(final DirContextOperations contextOperations) {
            return LDAPExternalIdUtil.getExternalIdAsString(contextOperations, _entityIdField);
        }
    }

    /**
     * For each context, the external ids are fetched in batches and each batch is resolved by the
     * DAO; the internal ids from every batch and context are merged, and duplicates collapse in
     * the set.
     */
    @Override
    public Set<EntityId> findEntitiesInImportSource(final Set<EntityId> entityIds) throws ImportException {
        final ImmutableSet.Builder<EntityId> resultBuilder = ImmutableSet.builder();
        for (final LDAPSearchContext searchContext : _ldapSearchContextList) {
            IMPORT_LOG.info("Loading import models: {}", getClass().getName());
            final Iterator<List<String>> iterator = LDAPSearchContextIterator.getImportModelsFromContext(
                    InternalLDAPSearchContext.createFrom(searchContext),
                    new EntityExternalIdMapper(searchContext.getExternalIdField())
            );
            while (iterator.hasNext()) {
                final Map<String, EntityId> internalIds = _entityImportDAO.getInternalIds(iterator.next());
                resultBuilder.addAll(internalIds.values());
            }
        }
        return resultBuilder.build();
    }

    @Override
    public Set<EntityType> getImportedEntityTypes() {
        // The result always holds exactly one entity type, the _type kept by the base class.
        return ImmutableSet.of(_type);
    }

}
