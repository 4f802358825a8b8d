/*
 * Publishes person-to-role assignments to the permission service as role replacements, each
 * mapping a role to the person's ProfileRole. A full publish walks every stored person-role pair
 * and runs as a server version update process. Role-change events update only the roles that
 * changed. All writes go through the single-role assignment producer.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustPermissionPersonRolesPublisherImpl implements JustPermissionPersonRolesPublisher, ServerEventHandler, JucoServerVersionUpdateProcessor {

   private final PersonDAO _personDAO;
   private final SingleRoleAssignmentProducer _singleRoleAssignmentProducer;

   @Autowired
   public JustPermissionPersonRolesPublisherImpl(final PersonDAO personDAO,
                                                 final SingleRoleAssignmentProducer singleRoleAssignmentKafkaProducer) {
      _personDAO = personDAO;
      _singleRoleAssignmentProducer = singleRoleAssignmentKafkaProducer;
   }

   @Override
   public void publishAllPersonRoles() {
      // Calls republish with a predicate selecting static roles and an action that re-adds a
      // replacement for every person-role pair the DAO iterates.
      _singleRoleAssignmentProducer.republish(Role::isStaticRole,
                                              () -> _personDAO.forAllPersonRoles((person, role) -> _singleRoleAssignmentProducer.addRoleReplacement(role.asPermissionRole(),
                                                                                                                                                    new ProfileRole(person).asPermissionRole())));
   }

   /**
    * Lets the Guava event bus run this handler on several threads at once.
    */
   @AllowConcurrentEvents
   @Subscribe
   public void onPersonRolesChangedEvent(final PersonRolesChangedEvent event) {
      final ImmutableSet<PersonRole> newRoles = event.getNewRoles();
      // Walks the union of old and new roles. Roles in the new set are added, and roles only in
      // the old set are deleted. For example, old {A, B} and new {B, C} add B and C and delete A;
      // B is re-added even though it did not change.
      for (final PersonRole role : Sets.union(newRoles, event.getOldRoles())) {
         if (newRoles.contains(role)) {
            _singleRoleAssignmentProducer.addRoleReplacement(role.asPermissionRole(),
                                                             new ProfileRole(event.getPersonId()).asPermissionRole());
         } else {
            _singleRoleAssignmentProducer.deleteRoleReplacement(role.asPermissionRole(),
                                                                new ProfileRole(event.getPersonId()).asPermissionRole());
         }
      }
   }

   @Override
   public JucoVersionUpdateProcess getProcessType() {
      return JucoVersionUpdateProcess.PUBLISH_PERSON_ROLES_TO_PERMISSION;
   }

   @Override
   public UpdateBehaviour getUpdateBehaviour() {
      // Ties the process to version 11.0.0, with scheduling set by onceOnMasterForVersion.
      return UpdateBehaviour.onceOnMasterForVersion(this, "11.0.0");
   }

   @Override
   public int getProcessorVersion() {
      return 2;
   }

   @Override
   public void process() {
      // The update process runs the same full republish as publishAllPersonRoles.
      publishAllPersonRoles();
   }
}
