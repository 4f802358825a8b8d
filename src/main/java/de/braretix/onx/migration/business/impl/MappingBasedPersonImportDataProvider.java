/*
 * Base for import providers that translate source attributes through a FieldMapping.
 * getFieldMapping first asks the optional PersonImportFieldMappingService for a mapping stored
 * under the tenant and the import key, which is the bean name. A stored mapping must match the
 * provider's import method. Without one, it falls back to a properties file, and it throws
 * ImportException when neither exists. Spring supplies the bean name and, if present, the service;
 * subclasses override afterPropertiesSet to check their own properties and then call this one.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.fieldmapping.PersonImportFieldMappingService;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMapping;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of an import data provider that is based on a field mapping. It finds the needed field mapping and
 * defers some functionality to it.
 *
 */
public abstract class MappingBasedPersonImportDataProvider<M extends PersonImportModel<?>>
    implements
    PersonImportServiceImpl.PersonImportDataProvider<M>,
    PersonImportServiceImpl.WithFieldMappingFile,
    InitializingBean,
    BeanNameAware
{

    /**
     * Fallback mapping file, used only when no stored mapping is found.
     */
    @Nullable
    private String _fieldMappingFile;
    /**
     * Used as the import key, and in the error message when there is no usable key.
     */
    @Nullable
    private String _beanName;
    @Nullable
    private PersonImportFieldMappingService _fieldMappingService;

    public FieldMapping getFieldMapping(final TenantId aTenantId) throws ImportException
    {
        Optional<String> importKey = getImportKey();
        // Copied to a local so the lambda below can use it; with no service or no key the lookup
        // is empty.
        PersonImportFieldMappingService service = _fieldMappingService;
        Optional<PersonImportFieldMapping> mapping = service == null
            ? Optional.empty()
            : importKey.flatMap(key -> service.findForImport(aTenantId, key));
        if (mapping.isPresent())
        {
            // E.g. a mapping stored for LDAP used by a DATABASE provider is refused instead of
            // being applied to the wrong kind of source.
            if (mapping.get().importMethod() != this.getImportMethod())
            {
                throw new ImportException("Field mapping of import '" + mapping.get().importKey() + "' in tenant "
                    + aTenantId + " is defined for import method " + mapping.get().importMethod()
                    + ", but the import uses " + this.getImportMethod());
            }
            return mapping.get().toFieldMapping();
        }
        // No stored mapping and no file: the message says either which key had no mapping or that
        // the bean name gave no key.
        if (_fieldMappingFile == null)
        {
            throw new ImportException(importKey
                .map(key -> "No field mapping found for import '" + key + "' in tenant " + aTenantId)
                .orElse("Import data provider " + _beanName
                    + " needs a bean id to look up its field mapping"));
        }
        try
        {
            // A new mapping is built from the file on every call; nothing is cached.
            return new PropertiesBasedFieldMapping(_fieldMappingFile);
        }
        catch (IOException e)
        {
            // Logged and rethrown, so the caller still gets an ImportException with the cause
            // attached.
            PersonImportService.IMPORT_LOG.error("Could not open field mapping  file " + _fieldMappingFile, e);
            throw new ImportException("Could not open field mapping  file " + _fieldMappingFile, e);
        }
    }

    /**
     * Optional: without this bean only the mapping file can be used.
     */
    @Autowired(required = false)
    public void setFieldMappingService(final PersonImportFieldMappingService aFieldMappingService)
    {
        _fieldMappingService = aFieldMappingService;
    }

    @Override
    public void setFieldsMappingFile(final String aFieldsMappingFile)
    {
        _fieldMappingFile = aFieldsMappingFile;
    }

    @Override
    public @Nullable String getFieldsMappingFile()
    {
        return _fieldMappingFile;
    }

    public Optional<String> getImportKey()
    {
        // Spring gives beans without an explicit name generated names containing '#', so such
        // names yield no key.
        return _beanName == null || _beanName.contains("#") ? Optional.empty() : Optional.of(_beanName);
    }

    public void setBeanName(final String aName)
    {
        _beanName = aName;
    }

    @Override
    public Set<String> getImportedFieldNames(final TenantId aTenantId) throws ImportException
    {
        // Looks up the mapping again on each call and returns its target field names.
        return getFieldMapping(aTenantId).getJuCoFieldNames();
    }

    /**
     * Empty hook; subclass overrides run their checks and then call this.
     */
    public void afterPropertiesSet()
        throws Exception
    {
    }

}
