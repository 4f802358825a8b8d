/*
 * Turns role and contact changes into role messages sent through JustRolesKafkaProducer. Event-bus
 * handlers react to a role change by publishing only the difference between the old and new role
 * sets. They react to contact events by publishing a friend entry in both directions. The two bulk
 * methods replay every stored role or friendship from the DAOs as additions. Friendships travel as
 * pseudo-roles named PERSON_FRIEND, a comma, and the other person's id. Handlers allow concurrent
 * delivery and hold no state beyond the injected collaborators.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PersonRolePublisherImpl implements ServerEventHandler, PersonRolePublisher {

   private final JustRolesKafkaProducer _personRoleProducer;
   private final PersonDAO _personDAO;
   private final FriendsDAO _friendsDAO;

   @Autowired
   public PersonRolePublisherImpl( final JustRolesKafkaProducer personPublisher, final PersonDAO personDAO, final FriendsDAO friendsDAO ) {
      _personRoleProducer = personPublisher;
      _personDAO = personDAO;
      _friendsDAO = friendsDAO;
   }

   @AllowConcurrentEvents
   @Subscribe
   public void onPersonRolesChangedEvent( final PersonRolesChangedEvent personRolesChangedEvent ) {

      final PersonId personId = personRolesChangedEvent.getPersonId();
      final ImmutableSet<PersonRole> newRoles = personRolesChangedEvent.getNewRoles();
      final ImmutableSet<PersonRole> oldRoles = personRolesChangedEvent.getOldRoles();

      // Example: with old roles {A,B} and new roles {B,C}, A is added as a removal and C as an
      // addition, and the unchanged B is not republished.
      final Sets.SetView<PersonRole> rolesAdded = Sets.difference( newRoles, oldRoles );
      final Sets.SetView<PersonRole> rolesRemoved = Sets.difference( oldRoles, newRoles );

      for ( final PersonRole role : rolesRemoved ) {
         _personRoleProducer.publishRole( personId, role.getName(), false );
      }

      for ( final PersonRole role : rolesAdded ) {
         _personRoleProducer.publishRole( personId, role.getName(), true );
      }
   }

   @Subscribe
   @AllowConcurrentEvents
   public void onNewContact( final NewContactEvent event ) {
      publishFriendShipBidirectional( event.getAcceptorId(), event.getRequesterId(), true );
   }


   @Subscribe
   @AllowConcurrentEvents
   public void onRemoveContact( final RemoveContactEvent event ) {
      publishFriendShipBidirectional( event.getFriendId(), event.getPersonId(), false );
   }

   /**
    * Publishes p1 to p2 and p2 to p1, so each person carries the other as a friend entry.
    */
   private void publishFriendShipBidirectional( final PersonId p1, final PersonId p2, final boolean addAction ) {
      publishFriendShipUni( p1, p2, addAction );
      publishFriendShipUni( p2, p1, addAction );
   }

   private void publishFriendShipUni( final PersonId p1, final PersonId p2, final boolean addAction ) {
      // Example: if p2's id is 42, p1 is sent the role PERSON_FRIEND,42.
      _personRoleProducer.publishRole( p1, "PERSON_FRIEND," + p2.getId(), addAction );
   }

   @Override
   public int publishAllRoles() {
      // Sends every stored role with add set to true and returns the count reported by
      // forAllPersonRoles.
      return _personDAO.forAllPersonRoles( ( personId, role ) -> _personRoleProducer.publishRole( personId, role.getName(), true ) );
   }

   @Override
   public int publishAllFriendships() {
      // Unlike the event path, this publishes each pair only in the direction the DAO supplies it.
      return _friendsDAO.forAllFriendships( ( personId1, personId2 ) -> publishFriendShipUni( personId1, personId2, true ) );
   }
}
