package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface EntityWriteDataService {
	void updateEntity(DBEntity entity);

	/**
	 * The caller supplies modifyDate, so every write in one operation can share a single
	 * timestamp.
	 */
	void updateEntityModifyDate(EntityId entityId, DateTime modifyDate);

	/**
	 * search and modifyDate are written in one call.
	 */
	void updateEntityDescription(EntityId entityId, String search, DateTime modifyDate);

	/**
	 * Affects only the cache for these entities. deleteEntity and deleteEntities are the methods
	 * that remove entities.
	 */
	void deleteEntityCache(Set<EntityId> entityIds);

	void deleteEntity(EntityId entityId);

	void deleteEntities(Set<EntityId> entityIds);

	void saveEntityPrivacies(EntityId entityId, List<DBPrivacySelection> selections);

	void saveEntityLinkedEntityPrivacy(EntityId entityId, List<DBEntityLinkedEntityPrivacy> selections);

	void updateComponentPosition(DBEntityComponent component);

	/**
	 * Assigns or un-assigns the given entities.
	 * 
	 * @param entityIds
	 *            a non-null set of entity IDs
	 * @param assignedUserId
	 *            <code>null</code> to unassign the given set of entities, otherwise the ID of the user to assign
	 */
	void assignEntities(Set<EntityId> entityIds, @Nullable PersonId assignedUserId, DateTime now);

	/**
	 * Assigns or un-assigns the given entity.
	 * 
	 * @param entityId
	 *            a non-null entity ID
	 * @param assignedUserId
	 *            <code>null</code> to unassign the given entity, otherwise the ID of the user to assign
	 */
	void assignEntity(EntityId entityId, @Nullable PersonId assignedUserId, DateTime now);

	/**
	 * Like the other updates, this one takes the modify date from the caller.
	 */
	void setDefaultNavigation(EntityId entityId, boolean defaultNavigation, DateTime modifyDate);

	/**
	 * semanticVersionId is a plain int supplied by the caller.
	 */
	void updateLastDriveChangeVersion(EntityId entityId, int semanticVersionId);

}
