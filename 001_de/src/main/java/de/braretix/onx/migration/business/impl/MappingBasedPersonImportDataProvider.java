/*
 * Base for person import providers whose field mapping comes from a properties file. The
 * configured path is stored, and each getFieldMapping call turns it into a new
 * PropertiesBasedFieldMapping whose field names define which person fields the import reports as
 * imported.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.IOException;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

public abstract class MappingBasedPersonImportDataProvider<M extends PersonImportModel<?>> implements PersonImportServiceImpl.PersonImportDataProvider<M>,
		PersonImportServiceImpl.WithFieldMappingFile {
	
	private String _fieldMappingFile;

	public FieldMapping getFieldMapping() throws ImportException {
		try {
			// Nothing is cached, so every call builds a new mapping from the current path.
			return new PropertiesBasedFieldMapping(_fieldMappingFile);
		} catch (final IOException e) {
			// The IOException is logged to the import log and also wrapped, so callers get an
			// ImportException with the cause attached.
			PersonImportService.IMPORT_LOG.error("Could not open field mapping  file " + _fieldMappingFile, e);
			throw new ImportException("Could not open field mapping  file " + _fieldMappingFile, e);
		}
	}

	@Override
	@Required
	public void setFieldsMappingFile(final String fieldsMappingFile) {
		_fieldMappingFile = fieldsMappingFile;
	}

	@Override
	public String getFieldsMappingFile() {
		return _fieldMappingFile;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Maps the importedPersonFieldName set accordingly to the concrete data
	 * provider implementation.
	 */
	@Override
	public Set<String> getImportedFieldNames() throws ImportException {
		// Goes through getFieldMapping, so an unreadable mapping file surfaces here as an
		// ImportException as well.
		return getFieldMapping().getJuCoFieldNames();
	}

}
