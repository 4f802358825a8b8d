package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Adds single-person import keyed by the source database's external ID on top of the generic
 * person import.
 */
@ParametersAreNonnullByDefault
public interface StudienstiftungImportService extends PersonImportService {

	/**
	 * Returns the import model of the person with the given external ID. Updates the person, if there is one matching
	 * import model, and returns either the new import model, if created by this method, or the updated import model of the
	 * existing user.
	 *
	 * @return an import model of the person with the given external ID; may be {@code null}
	 * @throws ImportException if the import fails
	 */
	@CheckForNull
	DatabasePersonImportModel importPerson(String externalId, TenantId tenantId, ImportUpdateEventCollector updateEventCollector) throws ImportException;

	/** Imports the user groups and subscriptions for the person with the given externalId and personId by the given entityIds. */
	void importMembershipsAndSubscriptionsByExternalId(String externalId, PersonId personId, Set<EntityId> entityIds, ImportUpdateEventCollector updateEventCollector);

	/**
	 * Returns the person import model to the given {@code externalId} from the external source database.
	 *
	 * @param externalId
	 * 			person id from external source database
	 * @return may be {@code null}, if the source database does not know a person with the given {@code externalId}
	 * @throws ImportException
	 * 			if the import model cannot be loaded
	 */
	@CheckForNull
	DatabasePersonImportModel getAndMapPersonImportModel(String externalId, TenantId tenantId) throws ImportException;

}
