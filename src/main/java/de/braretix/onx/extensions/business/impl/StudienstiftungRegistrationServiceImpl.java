/*
 * Registers a person through the base RegistrationServiceImpl. It then imports that person's
 * record and memberships from StudienstiftungImportService by email, activates the account and
 * publishes the events the import produced. The events are gathered in a per-call
 * ImportUpdateEventCollector and are sent to UpdateEventHandler and JCEventBus only after the
 * whole import has succeeded. Every person created here gets their birthday hidden.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.extensions.business.StudienstiftungRegistrationService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.impl.RegistrationServiceImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;

import java.util.List;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class StudienstiftungRegistrationServiceImpl extends RegistrationServiceImpl
        implements StudienstiftungRegistrationService
{
    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    @Autowired
    private PersonService _personService;
    @Autowired
    private UpdateEventHandler _updateHandler;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private StudienstiftungImportService _importService;

    /**
     * Entity ids passed to every membership import; the set stays empty until the setter is
     * called.
     */
    private ImmutableSet<EntityId> _defaultMembershipEntityIds = ImmutableSet.of();

    public void setDefaultMembershipEntityIds(final List<Long> ids) {
        // Converted to a set, so duplicate ids such as [5, 5, 7] collapse to two EntityIds.
        _defaultMembershipEntityIds =
                FluentIterable.from(ids).transform(EntityId.FROM_LONG).toSet();
    }

    @Override
    public RegistrationResult register(
            final RegistrationModel registrationModel,
            final String language)
            throws RegistrationValidationException
    {
        // The language argument is ignored, because the base registration always receives
        // Locale.GERMANY's language code, "de". A RegistrationValidationException thrown here ends
        // the call before any import.
        final RegistrationResult registrationResult =
                super.register(registrationModel, Locale.GERMANY.getLanguage());
        try {
            final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();
            importRegisteredPerson(
                    Strings.nullToEmpty(registrationModel.getEmail()),
                    registrationResult.getPersonId(),
                    registrationModel.getTenantId(),
                    eventCollector);
            publishUpdateEvents(eventCollector);
        } catch (final ImportException e) {
            // An import failure is only logged: the registration result is still returned, the
            // account is not activated here and the collected events are dropped unpublished.
            IMPORT_LOG.error(
                    "Unable to import newly registered account " + registrationResult.getPersonId(),
                    e);
        }
        return registrationResult;
    }

    private void importRegisteredPerson(
            final String eMail,
            final PersonId registeredUserId,
            final TenantId tenantId,
            final ImportUpdateEventCollector eventCollector)
            throws ImportException
    {
        final DatabasePersonImportModel importModelByMail =
                _importService.importPerson(eMail, tenantId, eventCollector);
        // Without an import record there is no external id to import memberships by, so the step
        // aborts before activation.
        if (importModelByMail == null) {
            throw new ImportException("Cannot find user with email " + eMail + " in datasource.");
        }
        _importService.importMembershipsAndSubscriptionsByExternalId(
                importModelByMail.getExternalId(),
                registeredUserId,
                _defaultMembershipEntityIds,
                eventCollector);

        // Activation comes last, so the account is only activated once the person and memberships
        // were imported without an ImportException.
        _personService.activateAccountById(registeredUserId);
        IMPORT_LOG.info("Successfully registered and imported new user with email {}", eMail);
    }

    private void publishUpdateEvents(final ImportUpdateEventCollector eventCollector) {
        _updateHandler.onChanges(eventCollector.getUpdateEvents());
        _eventBus.post(eventCollector.getServerEvents());
        eventCollector.clear();
    }

    @Override
    protected DBPerson createDBPerson(
            final RegistrationModel registrationModel,
            final String languageCode,
            final boolean activated)
    {
        final DBPerson result = super.createDBPerson(registrationModel, languageCode, activated);
        // Overrides whatever visibility the base method set, so every person created through this
        // service starts with the birthday hidden.
        result.setBirthdayVisibility(BirthdayVisibility.NONE);
        return result;
    }
}
