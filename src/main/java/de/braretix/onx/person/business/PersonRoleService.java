/*
 * Declares queries and updates for the roles attached to persons. Lookups return roles for a set
 * of persons as multimaps keyed by PersonId. Visibility is decided against an
 * AuthorizationCheckContext, and filterVisibleRoles splits roles under a Boolean key. Changes come
 * as add or save operations. The last save overload takes an authorize flag and a
 * ServerEventCollector in place of a context.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonRoleService {

   @Nonnull
   ImmutableMap<String/*role name*/, ? extends Role> getAllPersonAndStaticRoles();

   ImmutableList<String> getVisibleRoleNames();

   @Nonnull
   Set<PersonRole> getAllNonHiddenPersonRoles();

   @Nonnull
   ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor( final Set<PersonId> personIds, final AuthorizationCheckContext authCtx );

   @Nonnull
   ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles( final Iterable<PersonRole> personRoles, final AuthorizationCheckContext authCtx );

   @Nonnull
   ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles( final Set<PersonId> personIds );

   @Nonnull
   default ImmutableSet<PersonRole> getPersonRoles( final PersonId personId ) {
      // Wraps the id in a one-element set and reads its entry. ImmutableSetMultimap.get returns an
      // empty set, not null, when the person has no roles.
      return getPersonRoles( ImmutableSet.of( personId ) ).get( personId );
   }

   void addPersonRoles( final PersonId personId, final Set<PersonRole> newRoles, final AuthorizationCheckContext authCtx );

   void savePersonRoles( final PersonId personId, final Set<PersonRole> newRoles, final AuthorizationCheckContext authCtx );

   void savePersonRoles( final PersonId personId, final Set<PersonRole> newRoles, final boolean authorize, final ServerEventCollector serverEventCollector );

}
