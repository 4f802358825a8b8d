/*
 * Derives one external person id per imported person from a single named field.
 * setExternalIdFieldName must be called before any import: it sets both the field name and the
 * LDAP value extractor, and both are null until then. For each model, a visitor reads the field in
 * the way that fits its kind: CSV row, LDAP attributes, database row or generic person field. Each
 * value found is paired with the person's id, and persons without a value are dropped.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.migration.business.impl.ExternalIdentificationPersonImportProcessor.ExternalIdImportModel;
import de.braretix.onx.migration.business.impl.ExternalIdentificationPersonImportProcessor.ExternalIdentificationImportDataProvider;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;


/**
 * Simple External Id Import Data Provider that extracts the external Id by
 * reading the external Id Value from the single field whose name is set by
 * {@link #setExternalIdFieldName(String)}.
 *
 * @param <I>
 *            the kind of {@link PersonImportModel} this data provider will
 *            receive when being asked for data to be processed during import.
 */
public class SimpleFieldExternalIdPersonImportDataProvider<I extends PersonImportModel<?>> implements ExternalIdentificationImportDataProvider<I> {

    /**
     * Built only in setExternalIdFieldName and used only when the model is LDAP-based.
     */
    private LDAPExactValueExtractor _valueExtractor;

    private String _fieldname;

    public void setExternalIdFieldName(@Nonnull String fieldname) {
        _fieldname = fieldname;
        // A new extractor is built on every call, so it always reads the field name that was set
        // last.
        _valueExtractor = new LDAPExactValueExtractor();
        _valueExtractor.setAttributeFieldName(_fieldname);
    }

    @Override
    public Iterable<ExternalIdImportModel> getAdditionalImportDataFor(List<? extends I> importedData) {
        ImmutableList.Builder<ExternalIdImportModel> builder = ImmutableList.builder();
        // Input order is kept. Persons for whom no id is found add nothing, so the result can be
        // shorter than the input.
        for (PersonImportModel<?> personImportModel : importedData) {
            ExternalIdImportModel externalIdImportModel = getAdditionalImportDataFor(personImportModel);
            if (externalIdImportModel != null) {
                builder.add(externalIdImportModel);
            }
        }
        return builder.build();
    }

    @CheckForNull
    ExternalIdImportModel getAdditionalImportDataFor(@Nonnull PersonImportModel<?> personImportModel) {
        // The visitor picks the reading strategy from the concrete model type. Each branch returns
        // null when the field has no value.
        String externalId = personImportModel.accept(new PersonImportModelVisitor<String>() {

            @Override
            public String visitCSVPersonImportModel(CSVPersonImportModel importModel) {
                return importModel.getRow().get(_fieldname);
            }

            @Override
            public String visitLDAPPersonImportModel(LDAPPersonImportModel importModel) {
                // An LDAP attribute can hold several values, and only the first is used. With no
                // values, getFirst returns the null default.
                return Iterables.getFirst(_valueExtractor.getValues(importModel.getAttributes()), null);
            }

            @Override
            public String visitDatabasePersonImportModel(DatabasePersonImportModel importModel) {
                // Database columns may hold non-string values, which are turned into text with
                // toString. For example, an Integer 42 becomes "42".
                Object value = importModel.getDataRow().get(_fieldname);
                return value != null ? value.toString() : null;
            }

            @Override
            public String visitGenericPersonImportModel(GenericPersonImportModel importModel) {
                return importModel.getPersonField(_fieldname);
            }

        });
        // Only a null id makes this return null. That null is what the list method filters out.
        return externalId != null ? new ExternalIdImportModel(personImportModel.getPerson().getId(), new ExternalPersonId(externalId)) : null;
    }

}
