package de.braretix.onx.container.business;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This interface contains all methods regarding reading data only for an {@link de.braretix.onx.container.shared.model.EntityId} from the entity service layers.
 * <p>> This interface extracts all read methods from entity service interface and disregards an other relation or service.
 *
 */
@ParametersAreNonnullByDefault
public interface EntityReadDataService {

  /**
   * Get list of linked entity privacy IDs that are used for the privacy of the
   * given entity.
   *
   * @param entityIds the entity IDs to get the privacy for
   * @return shared IDs for the given entity
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthorities( Set<EntityId> entityIds );

  /**
   * Get linked entity privacy by entity IDs. The entity IDs have to be either to source or target.
   *
   * @param entityIds entityIds
   * @return linked entity privacy for given entity
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByIds( Set<EntityId> entityIds );

  /**
   * Get entities identified by given list of entity IDs.
   * The entities are mapped to the entity IDs (raw IDs) by the given function to avoid possible associations with
   * queried tables and the relation table DBEntity.
   *
   * @param entityIds IDs to find entities for
   * @param rawId2Entity function to map the given entity or list of entities to the given raw entity ID for each entity
   * @return mapping of given entity IDs to entities
   */
  @Deprecated
  @Nonnull
  Map<EntityId, DBEntity> getByIds(
      Set<EntityId> entityIds,
      Function<Collection<DBEntity>, Map<EntityId, DBEntity>> rawId2Entity
  );


  /**
   * Regardless of authorization find entities for the given entity type and associate them to the given type.
   * Any linked entity privacy is evaluated and the entity IDs are returned with other non default (Boolean) values.
   *
   * @param types entity types for which the entity ids have to be found
   * @return set of entity ids which linked entity privacy has to be evaluated together with the given type
   */
  @Nonnull
  ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes( final Iterable<EntityType> types );

  /**
   * Find current drive changeset version of given entities. May return
   * {@code Optional.absent()} if there is no version info.
   *
   * @param entityIds entites (WARNING: no authorization is checked! Make sure to check entity authorization!).
   * @return drive changeset version of entities, mapped by entity ID
   */
  @Nonnull
  ImmutableMap<EntityId, Optional<Integer>> getLastDriveChangeVersions(final Set<EntityId> entityIds);

}
