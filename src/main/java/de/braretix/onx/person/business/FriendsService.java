package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithMessage;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Service for handling the relationship between Persons (Contacts).
 */
public interface FriendsService {

   /**
    * Returns the {@link PersonId}s of all contacts of a person.
    *
    * @param personId the ID of the person whose contacts shall be retrieved
    * @return an immutable set of IDs
    */
   @Nonnull
   ImmutableSet<PersonId> getFriendIdsOfId( @Nonnull PersonId personId );

   /**
    * Returns the Ids of all contacts for all given persons in a single query.
    * @param personIds the person Ids to query the contacts; must not be null; should not contain null entries
    * @return an immutable multimap with all contacts of all given persons; never null; may not contain entries for persons without any
    *         contacts; never contains null entries
    */
   @Nonnull
   ImmutableSetMultimap<PersonId, PersonId> getFriendIdsOfPersons( @Nonnull Set<PersonId> personIds );

   /**
    * Returns the teasers of those friends of a person for whom read access is given.
    *
    * @param personId the ID of the person whose contacts shall be retrieved
    * @param page     page index, first page is {@code 0}
    * @param pageSize maximum size of the result
    * @return teasers for  accessible contacts
    */
   @Nonnull
   ListAndCount<PersonTeaserModel> getFriendTeasersOfId( @Nonnull PersonId personId, int page, int pageSize,
                                                         @Nonnull AuthorizationCheckContextWithLocale authorizationCheckContext );

   /**
    * Returns the badges of those friends of a person for whom read access is given.
    *
    * @param personId the ID of the person whose contacts shall be retrieved
    * @param page     page index, first page is {@code 0}
    * @param pageSize maximum size of the result
    * @return badge models for accessible contacts
    */
   @Nonnull
   ListAndCount<PersonBadgeModel> getFriendBadgesOfId( @Nonnull PersonId personId, int page, int pageSize,
                                                       @Nonnull AuthorizationCheckContextWithUserId authorizationCheckContext );

   /**
    * Returns the number of contacts of a person.
    *
    * @param personId id of the person
    * @param context the authorization context
    * @return the number of contacts
    */
   int getFriendCount( PersonId personId, AuthorizationCheckContext context );

   /**
    * Removes the relationship between two persons.
    *
    * @param personId the ID of one person
    * @param friendId the ID of the other person
    */
   void endFriendship( PersonId personId, PersonId friendId );

   /**
    * Returns a List of contacts with birthdays in the next <code>daysToCover</code> days starting at <code>today</code>.
    *
    * @param daysToCover the number of days to look ahead for contacts
    * @param showBirthdayOption option defining the contacts to return
    * @param authorizationCheckContext the context of the user who wants to be informed about birthday of his contacts
    * @param today the day  from which on a contact will be added to result
    * @return a List of contacts, sorted by birthday
    */
   @Nonnull
   ImmutableList<PersonBirthdayTeaserModel> getFriendsBadgesWithUpcomingBirthdays( int daysToCover, @Nonnull ShowBirthdayOption showBirthdayOption,
                                                                                   @Nonnull AuthorizationCheckContextWithUserId authorizationCheckContext,
                                                                                   @Nonnull DateTime today );

   /**
    * Returns raw person records rather than teasers. Unlike getFriendsBadgesWithUpcomingBirthdays,
    * it takes neither a start day nor a ShowBirthdayOption; only the number of days ahead is
    * given. The result is never null and may be empty.
    */
   @Nonnull
   ImmutableList<DBPerson> getFriendsWithUpcomingBirthdays( int days, @Nonnull AuthorizationCheckContextWithUserId authCtx );

   /**
    * Returns {@code true} if the given potential contact is a contact of the given person.
    *
    * @param personId    the person to query the contact of
    * @param potentialId the potential contact id
    */
   boolean isFriendOf( PersonId personId, PersonId potentialId );

   /**
    * Add a contact to a person and remove resp. mark as rejected matching contact requests.
    *
    * @param friendId the ID of the new contact
    * @param personId the ID of the person whose contacts shall be extended
    */
   void acceptInvitation( @Nonnull PersonId friendId, @Nonnull PersonId personId );

   /**
    * Delete / mark as rejected all potential invitations from {@code inviterId} towards {@code invitee}.
    *
    * @param invitee the person to remove invitations from
    * @param inviterId the inviter to remove invitations for
    */
   void declineInvitation( PersonId invitee, PersonId inviterId );

   /**
    * Create a new invitation from {@code inviterId} to {@code invitee} with the given message.
    *
    * @param invitee   the person to be invited
    * @param inviterId the person who invites
    * @param message   the invitation message
    */
   void invitePerson( PersonId invitee, PersonId inviterId, String message );

   /**
    * Returns {@code true} if {@code inviterId} has invited {@code inviteeId}, meaning that there is an
    * unanswered invitation.
    * @param inviterId the id of the inviter
    * @param inviteeId the id of the invitee
    */
   boolean hasInvited( PersonId inviterId, PersonId inviteeId );

   /**
    * Returns the list of persons who invited the currently logged in user.
    * @param ctx the authorization context
    * @return the list of persons who invited the currently logged in user; never null; may be empty
    */
   @Nonnull
   List<PersonTeaserWithMessage> getInvitations( @Nonnull AuthorizationCheckContextWithUserId ctx );

   /**
    * Removes all friendships/invitations that are related to any
    * person ID in {@code personIds}.
    */
   void deleteDependentFriendships( @Nonnull ImmutableSet<PersonId> personIds );

}
