/*
 * Reacts to user-made person data changes and mails a profile-data summary when at least one
 * configured field differs between the old and new data. Fields are found through the id of the
 * Field annotation on DBPerson's declared fields and read by reflection. That same lookup drives
 * both the change check and the values placed in the mail. The recipient and field list are read
 * on every event, so their setters must run before events arrive. Events without old data, that is
 * new profiles, never send mail.
 */
package de.braretix.onx.events.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModelImpl;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.model.DBPerson;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Server event handler sending an email on profile changes
 *
 */
public class SendEmailOnProfileChangedEventHandlerImpl implements ServerEventHandler {

    private static final Logger LOG = org.slf4j.LoggerFactory
            .getLogger(SendEmailOnProfileChangedEventHandlerImpl.class);

    /**
     * Holds configured Field annotation ids; it must be set before the first event because every
     * event iterates it.
     */
    private ImmutableSet<String> _personFieldsForEmail;

    private final MailService _mailService;

    private final Settings _settings;

    private final PersonImportMappingDAO _personImportMappingDAO;

    private final InternalLinkService _internalLinkService;

    /**
     * Combined with the settings by MailReceivers.forEmail to address each mail.
     */
    private String _emailRecipient;

    @Autowired
    @ParametersAreNonnullByDefault
    public SendEmailOnProfileChangedEventHandlerImpl(final MailService mailService, final Settings settings,
            final PersonImportMappingDAO personImportMappingDAO, final InternalLinkService internalLinkService) {
        super();
        this._mailService = mailService;
        this._settings = settings;
        this._personImportMappingDAO = personImportMappingDAO;
        this._internalLinkService = internalLinkService;
    }

    public void setEmailRecipient(@Nonnull final String emailRecipient) {
        this._emailRecipient = emailRecipient;
    }

    String getEmailRecipient() {
        return _emailRecipient;
    }

    /**
     * The copy drops repeated names and keeps the first-seen order, so each field appears at most
     * once in the mail map.
     */
    public void setPersonFieldsForEmail(@Nonnull final List<String> personFieldsForEmail) {
        this._personFieldsForEmail = ImmutableSet.copyOf(personFieldsForEmail);
    }

    @Nonnull
    ImmutableSet<String> getPersonFieldsForEmail() {
        return _personFieldsForEmail;
    }

    /**
     * With AllowConcurrentEvents the event bus may invoke this from several threads at once. The
     * handler only reads its configured fields.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onProfileChangedEvent(@Nonnull final PersonDataChangedEventByUser event) {
        // A new profile is excluded explicitly, even though hasChangedValues would report true
        // when old data is null.
        final boolean isNewProfile = event.getOldData() == null;
        final PersonId personId = event.getPersonId();
        // The new-profile check comes first, so no field comparison runs for new profiles.
        if (!isNewProfile && hasChangedValues(_personFieldsForEmail, event.getOldData(), event.getNewData())) {
            final ProfileDataMailModel mailModel = createProfileDataMailModel(event.getNewData());
            LOG.info("Profile data has changed for person {}. Email will be sent", personId);
            _mailService.sendProfileData(mailModel);
        } else {
            LOG.info("No changed profile data exist for profile with id {}. No email sent", personId);
        }
    }

    /**
     * Create profile data mail model from given person entity
     *
     * @param person
     *            person entity
     * @return profile data mail model
     */
    @Nonnull
    protected ProfileDataMailModel createProfileDataMailModel(@Nonnull final DBPerson person) {

        // The external id and the profile URL are looked up by the person's id, in addition to the
        // copied name and email.
        final ProfileDataMailModelImpl result = new ProfileDataMailModelImpl();
        result.setEmail(person.getEmail());
        result.setFirstname(person.getFirstName());
        result.setLastname(person.getLastName());
        result.setPersonId(person.getId());
        result.setReceiver(MailReceivers.forEmail(_emailRecipient, _settings));
        result.setExternalId(_personImportMappingDAO.getExternalId(person.getId()));
        result.setUrl(_internalLinkService.getProfileUrl(person.getId(), InternalLinkService.LinkType.URL));

        final ImmutableMap.Builder<String, String> personDataBuilder = ImmutableMap.builder();

        // Each configured field value is stringified. Null values and ids that match no annotated
        // field are left out of the map, and reflection failures are logged so that field is
        // skipped.
        for (final String fieldName : _personFieldsForEmail) {
            try {
                final Object value = getValueByFieldName(person, fieldName);
                if (value != null) {
                    personDataBuilder.put(fieldName, value.toString());
                }
            } catch (final IllegalArgumentException e) {
                LOG.error("Wrong arguments to get value for " + fieldName, e);
            } catch (final IllegalAccessException e) {
                LOG.error("Cannot access field name " + fieldName, e);
            }
        }

        result.setProfileData(personDataBuilder.build());
        return result;
    }

    /**
     * Get value for person field name.
     *
     * @param dbPerson
     *            the person
     * @param personFieldName
     *            the field name
     * @return the value or null (if no field matches or value is null)
     * @throws IllegalArgumentException
     *             exception while reflection
     * @throws IllegalAccessException
     *             exception while reflection
     */
    @CheckForNull
    static Object getValueByFieldName(@Nonnull final DBPerson dbPerson, @Nonnull final String personFieldName)
            throws IllegalArgumentException, IllegalAccessException {
        // Scans only fields declared directly on DBPerson, not inherited ones, on every call; the
        // first field whose annotation id matches wins.
        for (final Field classField : DBPerson.class.getDeclaredFields()) {
            if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class)) {
                // Needed so private fields can be read by Field.get.
                classField.setAccessible(true);
                final de.braretix.onx.common.shared.model.Field fieldAnnotation =
                        classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);

                if (fieldAnnotation.id().equals(personFieldName)) {
                    return classField.get(dbPerson);
                }
            }
        }
        // The same null covers both a missing field and a null value, so callers cannot tell them
        // apart.
        return null;
    }

    /**
     * Has the value (field value) of person changed?
     *
     * @param personFieldName
     *            field name, whose value should be compared
     * @param oldData
     *            previous person values
     * @param newData
     *            new person values
     * @return return true, if the value of personFiledName is different (one
     *         object is null or they are not equal to each other)
     */
    private static boolean hasChangedValue(@Nonnull final String personFieldName, @Nullable final DBPerson oldData,
            @Nonnull final DBPerson newData) {
        // Yields false when oldData is null or reflection fails. Objects.equal treats two nulls as
        // equal, while an old value of "Berlin" and a new null counts as changed.
        try {
            return oldData != null && !Objects.equal(getValueByFieldName(oldData, personFieldName),
                    getValueByFieldName(newData, personFieldName));
        } catch (final IllegalArgumentException e) {
            LOG.error("Wrong arguments to access " + personFieldName, e);
        } catch (final IllegalAccessException e) {
            LOG.error("Could not access " + personFieldName, e);
        }
        return false;
    }

    /**
     * Has one of the fields another value
     *
     * @param personFieldNames
     *            list of fields
     * @param oldData
     *            old values
     * @param newData
     *            new values
     * @return true, if one field has changed
     */
    private static boolean hasChangedValues(@Nonnull final ImmutableSet<String> personFieldNames,
            @Nullable final DBPerson oldData, @Nonnull final DBPerson newData) {
        // Starts true only when old data is missing; otherwise it stops at the first changed
        // field, and an empty field set yields false.
        boolean hasChanged = oldData == null;
        final Iterator<String> it = personFieldNames.iterator();
        while (!hasChanged && it.hasNext()) {
            hasChanged = hasChangedValue(it.next(), oldData, newData);
        }
        return hasChanged;
    }
}
