/*
 * Declares callbacks for membership events: one for when a person's role set in an entity changes,
 * and one for when a person's membership is deleted.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMembershipUpdateHandler
{
  /**
   * The roles arrive as an ImmutableSet, so implementations cannot modify them.
   */
  void onEntityMembershipChange( EntityId targetId, PersonId personId, ImmutableSet<EntityMemberRole> roles );

  void onEntityMemberDelete( EntityId entityId, PersonId personId );
}
