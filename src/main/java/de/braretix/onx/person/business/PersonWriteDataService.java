/*
 * Declares write operations on person data: block and activation flags, notification settings,
 * profile components, roles, deletion, insert, update, modification date and passwords.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Makes every parameter below non-null by default, so only modifiedDate of updatePerson, marked
 * Nullable, may be passed as null.
 */
@ParametersAreNonnullByDefault
public interface PersonWriteDataService
{
    void updatePersonBlocked(PersonId personId, boolean isBlocked);

    void updatePersonActivated(PersonId personId, boolean isActivated);

    void saveEmailNotificationSettings(DBEmailNotificationSettings ens);

    void saveProfileComponent(DBProfileComponent component);

    void deletePerson(PersonId personId);

    void savePersonRoles(PersonId receivingPersonId, Set<PersonRole> availableRoleSet, boolean propagateToProfile);

    /**
     * modifiedDate may be null here, whereas insertPerson requires one.
     */
    @Nonnull
    PersonId updatePerson(DBPerson person, @Nullable DateTime modifiedDate);

    /**
     * Like updatePerson, returns a PersonId declared non-null.
     */
    @Nonnull
    PersonId insertPerson(DBPerson person, DateTime modifiedDate);

    /**
     * Takes a java.util.Date, unlike the Joda DateTime of insertPerson and updatePerson, so
     * callers holding one type must convert.
     */
    void updatePersonModifyDate(PersonId receiverId, Date dateOfLastLogin);

    /**
     * One overload takes old and new password, the other a passwordHash directly.
     */
    void updatePassword(PersonId person, String oldPassword,  String newPassword);
    void updatePassword(PersonId person, String passwordHash);
}
