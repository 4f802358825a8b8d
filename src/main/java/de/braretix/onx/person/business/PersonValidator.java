/*
 * Validation contract for person data, account settings, registration input, passwords and name
 * settings. The checks mostly return errors keyed by a string, as a Map of collections or an
 * ImmutableListMultimap, so one key can hold several errors. There are also field-length and
 * registration-field lookups.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface PersonValidator
{
    /**
     * Compares old and new states, returning errors grouped per string key in a Map of
     * collections.
     */
    Map<String, Collection<ValidationError>> validate(DBPerson oldPerson, DBPerson newPerson);

    @Nonnull
    ImmutableListMultimap<String, ValidationError> validate(DBAccountSettings oldAccountSettings,
                                                            DBAccountSettings newAccountSettings);

    @Nonnull
    ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(@Nonnull RegistrationModel rm);

    @Nonnull
    ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly(@Nonnull RegistrationModel rm);

    /**
     * Returns a List of ValidationResult rather than keyed errors.
     */
    List<ValidationResult> validatePassword(String password);

    /**
     * The name-settings check also takes the person id alongside old and new settings.
     */
    @Nonnull
    Map<String, Collection<ValidationError>> validate(@Nonnull PersonId personId,
                                                      @Nonnull NameSettings nameSettings,
                                                      @Nonnull NameSettings newNameSettings);

    /**
     * Returns an immutable map from field name string to an Integer length.
     */
    @Nonnull
    ImmutableMap<String,Integer> getFieldLengths();
    
    @Nonnull
    ImmutableList<String> getRegistrationFields();
    
}
