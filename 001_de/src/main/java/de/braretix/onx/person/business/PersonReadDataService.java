/*
 * Declares queries that return persons and data attached to them: single and batch lookups by
 * PersonId, profile components, email notification and account settings, ids by role name or
 * email, user counts, upcoming birthdays and person roles. Batch methods take a set of ids and
 * return maps or multimaps keyed by PersonId, while lookups marked CheckForNull may return null.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonReadDataService {

   /**
    * May return null, so callers must check the result before use.
    */
   @CheckForNull
   DBPerson getPersonById( PersonId personId );

   @Nonnull
   ImmutableMap<PersonId, DBPerson> getPersonsByIds( Set<PersonId> personIds );

   /**
    * The look-ahead window is counted from the supplied today value rather than the system clock,
    * so a fixed date gives repeatable results.
    */
   @Nonnull
   ImmutableList<PersonId> getUpcommingBirthDays( int daysToCover, DateTime today );

   @Nonnull
   ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds( Set<PersonId> personIds );

   @Nonnull
   Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds( Set<PersonId> personIds );

   /**
    * Marked Nonnull, unlike the single-person lookup above.
    */
   @Nonnull
   DBAccountSettings getAccountSettingsByPersonId( PersonId personId );

   @Nonnull
   List<PersonId> getPersonIdsByRole( List<String> roleNames );

   @CheckForNull
   PersonId getPersonIdByEmail( String emailAddress );

   int getActiveUserCount();

   int getTotalUserCount();

   /**
    * Passes each result to the consumer as a PersonId and String pair instead of building a
    * collection.
    */
   boolean getPersonWithMd5Password( BiConsumer<PersonId, String> consumer );

   @Nonnull
   ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles( Set<PersonId> personIds );

}
