/*
 * Keeps mutual contacts and contact requests between persons. Contact ids are read from stored
 * relations in either direction and narrowed to profiles the caller may read before being turned
 * into sorted teaser, badge and birthday lists. Every write (ending a contact, accepting,
 * declining or sending a request, clearing a deleted person's data) runs in a transaction through
 * the DAO. Each write except the clean-up then posts an event on the bus. invitePerson calls
 * acceptInvitation when the invitee already has an open request towards the inviter.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.person.business.events.ContactRequestAcceptedEvent;
import de.braretix.onx.person.business.events.ContactRequestDeclinedEvent;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.NewContactRequestEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithMessage;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Contacts between persons and the requests that lead to them. A contact is mutual: a stored
 * relation counts for both of its persons.
 */
@Service
@ParametersAreNonnullByDefault
public class FriendsServiceImpl implements FriendsService
{
   /**
    * Orders teasers by full name, the way contact lists are shown.
    */
   private static final Comparator<PersonTeaserModel> BY_FULL_NAME =
         Comparator.comparing( PersonTeaserModel::getFullName, Comparator.nullsLast( String.CASE_INSENSITIVE_ORDER ) );

   /**
    * Holds both the contact relations and the open requests; every read and write of them in this
    * class goes through it.
    */
   private final FriendsDAO _friendsDAO;

   private final PersonService _personService;

   private final ProfileTeaserService _profileTeaserService;

   /**
    * Each write method posts its event after the DAO calls, so listeners see the changed state.
    */
   private final JCEventBus _eventBus;

   /**
    * The person and teaser services are lazy, because both are built with this service.
    */
   @Autowired
   public FriendsServiceImpl( final FriendsDAO friendsDAO, @Lazy final PersonService personService,
                              @Lazy final ProfileTeaserService profileTeaserService, final JCEventBus eventBus )
   {
      _friendsDAO = friendsDAO;
      _personService = personService;
      _profileTeaserService = profileTeaserService;
      _eventBus = eventBus;
   }

   @Override
   public ImmutableSet<PersonId> getFriendIdsOfId( final PersonId personId )
   {
      // Guava's SetMultimap.get returns an empty set for a missing key, so a person without
      // contacts yields an empty set, never null.
      return getFriendIdsOfPersons( ImmutableSet.of( personId ) ).get( personId );
   }

   @Override
   public ImmutableSetMultimap<PersonId, PersonId> getFriendIdsOfPersons( final Set<PersonId> personIds )
   {
      // Returns early so the DAO is never queried with an empty id set.
      if ( personIds.isEmpty() )
      {
         return ImmutableSetMultimap.of();
      }
      final ImmutableSetMultimap.Builder<PersonId, PersonId> result = ImmutableSetMultimap.builder();
      // A relation is stored once but belongs to both persons, so both ends are checked. For ids
      // {A, B} and a relation A to B, the result is A to {B} and B to {A}; a duplicate relation
      // collapses because the multimap holds sets.
      for ( final DBPersonRelation relation : _friendsDAO.getFriendRelationsOf( personIds ) )
      {
         final PersonId from = relation.getFrom();
         final PersonId to = relation.getTo();
         // Relations with a missing end cannot be attributed to anyone and are skipped.
         if ( from == null || to == null )
         {
            continue;
         }
         if ( personIds.contains( from ) )
         {
            result.put( from, to );
         }
         if ( personIds.contains( to ) )
         {
            result.put( to, from );
         }
      }
      return result.build();
   }

   /**
    * The contacts whose profile the context may read.
    */
   private ImmutableSet<PersonId> getVisibleFriendIds( final PersonId personId, final AuthorizationCheckContext ctx )
   {
      // Only the contacts passing filterPublicProfiles for this context are kept, so lists and
      // counts differ by viewer.
      return _personService.filterPublicProfiles( getFriendIdsOfId( personId ), ctx );
   }

   @Override
   public ListAndCount<PersonTeaserModel> getFriendTeasersOfId( final PersonId personId, final int page, final int pageSize,
                                                                final AuthorizationCheckContextWithLocale authorizationCheckContext )
   {
      final ImmutableSet<PersonId> friendIds = getVisibleFriendIds( personId, authorizationCheckContext );
      final List<PersonTeaserModel> teasers = new ArrayList<>(
            _profileTeaserService.getPersonTeasersByIds( friendIds, authorizationCheckContext ).values() );
      // Sorting happens before paging, so pages stay stable; names compare case-insensitively and
      // teasers without a name go last.
      teasers.sort( BY_FULL_NAME );
      // The start offset is page times pageSize with the first page as 0; page 2 with pageSize 10
      // starts at 20.
      return new ListAndCount<>( teasers, page * pageSize, pageSize );
   }

   @Override
   public ListAndCount<PersonBadgeModel> getFriendBadgesOfId( final PersonId personId, final int page, final int pageSize,
                                                              final AuthorizationCheckContextWithUserId authorizationCheckContext )
   {
      final ImmutableSet<PersonId> friendIds = getVisibleFriendIds( personId, authorizationCheckContext );
      final List<PersonBadgeModel> badges = new ArrayList<>(
            _profileTeaserService.getPersonBadgesByIds( friendIds, authorizationCheckContext ).values() );
      // The comparator for PersonTeaserModel applies here because List.sort accepts a comparator
      // of a supertype, so badges use the same name order.
      badges.sort( BY_FULL_NAME );
      return new ListAndCount<>( badges, page * pageSize, pageSize );
   }

   @Override
   public int getFriendCount( final PersonId personId, final AuthorizationCheckContext context )
   {
      // Counts only contacts visible to the context, not every stored relation.
      return getVisibleFriendIds( personId, context ).size();
   }

   @Override
   @Transactional
   public void endFriendship( final PersonId personId, final PersonId friendId )
   {
      // The relation may be stored in either direction.
      _friendsDAO.removeFriend( personId, friendId );
      _friendsDAO.removeFriend( friendId, personId );
      // One event is posted for the pair, whichever direction was actually stored.
      _eventBus.post( new RemoveContactEvent( personId, friendId ) );
   }

   /**
    * Upcoming birthdays of everybody or of the user's contacts, depending on the option; only
    * persons whose profile the user may read and who show their birthday.
    */
   @Override
   public ImmutableList<PersonBirthdayTeaserModel> getFriendsBadgesWithUpcomingBirthdays( final int daysToCover,
                                                                                          final ShowBirthdayOption showBirthdayOption,
                                                                                          final AuthorizationCheckContextWithUserId authorizationCheckContext,
                                                                                          final DateTime today )
   {
      // A hidden option returns an empty list without loading birthdays.
      if ( !showBirthdayOption.isShown() )
      {
         return ImmutableList.of();
      }
      final ImmutableList<PersonId> upcoming = _personService.getUpcommingBirthDays( daysToCover, today );
      final Set<PersonId> candidates;
      // With FRIENDS only the context user's contacts are kept; any other shown option takes every
      // upcoming birthday.
      if ( showBirthdayOption == ShowBirthdayOption.FRIENDS )
      {
         final ImmutableSet<PersonId> friends = getFriendIdsOfId( authorizationCheckContext.getUserId() );
         candidates = upcoming.stream().filter( friends::contains ).collect( ImmutableSet.toImmutableSet() );
      }
      else
      {
         candidates = ImmutableSet.copyOf( upcoming );
      }
      final ImmutableSet<PersonId> visible = _personService.filterPublicProfiles( candidates, authorizationCheckContext );
      final ImmutableMap<PersonId, DBPerson> persons = _personService.getPersonsByIds( visible );
      final ImmutableMap<PersonId, PersonBadgeModel> badges =
            _profileTeaserService.getPersonBadgesByIds( visible, authorizationCheckContext );

      // The order of the upcoming birthdays is kept.
      final ImmutableList.Builder<PersonBirthdayTeaserModel> result = ImmutableList.builder();
      // Iterating the upcoming list keeps its order; ids dropped by the visibility filter are
      // absent from both maps and get skipped below.
      for ( final PersonId personId : upcoming )
      {
         final DBPerson person = persons.get( personId );
         final PersonBadgeModel badge = badges.get( personId );
         // A person without loaded data or badge, inactive or deleted, is left out.
         if ( person == null || badge == null || !person.isActive() || person.isDeleted() )
         {
            continue;
         }
         final Birthday birthday = Birthday.create( person.getBirthday(), person.getBirthdayVisibility() );
         // Persons for whom Birthday.create gives null are left out of the result.
         if ( birthday != null )
         {
            result.add( new PersonBirthdayTeaserModel( badge, birthday ) );
         }
      }
      return result.build();
   }

   @Override
   public ImmutableList<DBPerson> getFriendsWithUpcomingBirthdays( final int days, final AuthorizationCheckContextWithUserId authCtx )
   {
      final ImmutableSet<PersonId> friends = getFriendIdsOfId( authCtx.getUserId() );
      // Unlike the method above, the reference day is always the current time, and only the user's
      // contacts are considered.
      final ImmutableList<PersonId> upcoming = _personService.getUpcommingBirthDays( days, DateTime.now() );
      final ImmutableSet<PersonId> visibleFriends = _personService.filterPublicProfiles(
            upcoming.stream().filter( friends::contains ).collect( ImmutableSet.toImmutableSet() ), authCtx );
      final ImmutableMap<PersonId, DBPerson> persons = _personService.getPersonsByIds( visibleFriends );
      // Mapping the upcoming list keeps its order; persons::get yields null for ids removed by the
      // visibility filter, and the filter drops those.
      return upcoming.stream()
            .map( persons::get )
            .filter( person -> person != null && person.isActive() && !person.isDeleted() )
            .collect( ImmutableList.toImmutableList() );
   }

   @Override
   public boolean isFriendOf( final PersonId personId, final PersonId potentialId )
   {
      // Loads all contacts of personId and checks membership, so it is symmetric for any stored
      // direction.
      return getFriendIdsOfId( personId ).contains( potentialId );
   }

   @Override
   @Transactional
   public void acceptInvitation( final PersonId friendId, final PersonId personId )
   {
      // Requests in both directions are answered by the new contact.
      _friendsDAO.removeInvitation( friendId, personId );
      // Removing both directions clears crossed requests, so no open request remains between the
      // two once they are contacts.
      _friendsDAO.removeInvitation( personId, friendId );
      // The relation is added only when missing, so accepting twice neither duplicates it nor
      // posts a second NewContactEvent; the accepted event is posted each time.
      if ( !isFriendOf( personId, friendId ) )
      {
         _friendsDAO.addFriend( personId, friendId );
         _eventBus.post( new NewContactEvent( personId, friendId ) );
      }
      _eventBus.post( new ContactRequestAcceptedEvent( personId, friendId ) );
   }

   @Override
   @Transactional
   public void declineInvitation( final PersonId invitee, final PersonId inviterId )
   {
      // Only the request from inviter to invitee is removed; a request in the other direction
      // stays open.
      _friendsDAO.removeInvitation( inviterId, invitee );
      _eventBus.post( new ContactRequestDeclinedEvent( invitee, inviterId ) );
   }

   /**
    * A request towards a contact or a repeated request does nothing; a request answering an open
    * request of the invitee makes both contacts at once.
    */
   @Override
   @Transactional
   public void invitePerson( final PersonId invitee, final PersonId inviterId, final String message )
   {
      // Inviting oneself, an existing contact or someone already invited returns without writing
      // or posting anything.
      if ( invitee.equals( inviterId ) || isFriendOf( inviterId, invitee ) || _friendsDAO.hasInvited( inviterId, invitee ) )
      {
         return;
      }
      if ( _friendsDAO.hasInvited( invitee, inviterId ) )
      {
         // The arguments make the inviter the accepting person: if B invites A while A has an open
         // request to B, acceptInvitation(A, B) removes both requests, adds the relation and posts
         // the events with B first.
         acceptInvitation( invitee, inviterId );
         return;
      }
      // The message is stored as given, while the event below gets an empty string in place of
      // null.
      _friendsDAO.addInvitation( inviterId, invitee, message );
      _eventBus.post( new NewContactRequestEvent( inviterId, invitee, message == null ? "" : message ) );
   }

   @Override
   public boolean hasInvited( final PersonId inviterId, final PersonId inviteeId )
   {
      return _friendsDAO.hasInvited( inviterId, inviteeId );
   }

   @Override
   public List<PersonTeaserWithMessage> getInvitations( final AuthorizationCheckContextWithUserId ctx )
   {
      final List<PersonIdWithMessage> invitations = _friendsDAO.getInvitations( ctx.getUserId() );
      final ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService.getPersonTeasersByIds(
            invitations.stream().map( PersonIdWithMessage::getId ).collect( ImmutableSet.toImmutableSet() ), ctx );
      final List<PersonTeaserWithMessage> result = new ArrayList<>();
      for ( final PersonIdWithMessage invitation : invitations )
      {
         // Teasers are loaded in one batch for all inviters; an inviter without a teaser gets no
         // entry in the map.
         final PersonTeaserModel teaser = teasers.get( invitation.getId() );
         // Requests of persons that are gone are not shown.
         if ( teaser != null && !teaser.isDeleted() )
         {
            result.add( new PersonTeaserWithMessage( teaser, invitation.getMessage() ) );
         }
      }
      // The result keeps the order in which the DAO returned the requests.
      return result;
   }

   @Override
   @Transactional
   public void deleteDependentFriendships( final ImmutableSet<PersonId> personIds )
   {
      // An empty set returns before any DAO call.
      if ( personIds.isEmpty() )
      {
         return;
      }
      // Both relations and requests of the given persons are removed in the same transaction, and
      // no event is posted for them.
      _friendsDAO.deleteFriendshipsForDeletedPersons( personIds );
      _friendsDAO.deleteInvitationsForDeletedPersons( personIds );
   }
}
