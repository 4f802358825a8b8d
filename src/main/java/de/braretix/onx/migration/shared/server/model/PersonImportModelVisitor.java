/*
 * Visitor with one method per person import model kind, CSV, LDAP, database and generic, reached
 * through PersonImportModel.accept; any result may be null.
 */
package de.braretix.onx.migration.shared.server.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface PersonImportModelVisitor<T> {

	@CheckForNull
	T visitCSVPersonImportModel(@Nonnull CSVPersonImportModel importModel);

	@CheckForNull
	T visitLDAPPersonImportModel(@Nonnull LDAPPersonImportModel importModel);

	@CheckForNull
	T visitDatabasePersonImportModel(@Nonnull DatabasePersonImportModel importModel);

	@CheckForNull
	T visitGenericPersonImportModel(@Nonnull GenericPersonImportModel importModel);

}
