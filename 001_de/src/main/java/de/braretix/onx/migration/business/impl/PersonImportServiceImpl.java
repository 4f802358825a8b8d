/*
 * Imports person records in batches from a pluggable data provider. For each imported model it
 * finds the stored person by external id, then fallback external id, then email. It applies the
 * imported field values through mapper commands onto a person object and validates that object. It
 * then inserts or updates the person, the id mapping and the profile attributes inside a
 * transaction and queues change events on the collector. Setters fill the configuration flags and
 * the required data provider, and all of these are read during every import run.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.mapper.PersonFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.ImportStatistics.ImportErrorType;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.events.PersonDataChangedEventByImport;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.toolbox.clock.Clock;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.RandomStringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Service for one person model type M; the processing methods below read only the configuration
 * fields, so the setters must be called before an import starts.
 */
@ParametersAreNonnullByDefault
public class PersonImportServiceImpl<M extends PersonImportModel<String>> extends
        AbstractImportServiceImpl<M> implements PersonImportService {

    /**
     * processBatch asks getImportedFieldNames once per batch, while the single-model
     * processImportModel asks it once per call.
     */
    @ParametersAreNonnullByDefault
    public static interface PersonImportDataProvider<M extends PersonImportModel<?>> {
        
        /**
         * Returns the import batches.
         */
        @Nonnull
        public Iterable<List<M>> getImportModels(ImportStatistics importStatistics) throws ImportException;

        /**
         * These names are merged with each model's own pre-processed field names to decide which
         * mapper commands run for that model.
         */
        @Nonnull
        public Set<String> getImportedFieldNames() throws ImportException;
    }

    /**
     * Accessor pair for the name of a field mapping file.
     */
    @ParametersAreNonnullByDefault
    public interface WithFieldMappingFile {
        void setFieldsMappingFile(String fieldsMappingFile);
        
        @Nonnull String getFieldsMappingFile();
    }

    private final PersonDAO _personDAO;
    private final LanguageDAO _langDAO;
    private final PersonWriteDataService _personWriteDataService;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final Settings _settings;
    private final ProfileReadDataService _profileReadDataService;
    private final ProfileWriteDataService _profileWriteDataService;
    private final TransactionHelper _transactionHelper;
    private final PersonExternalIdPublisher _personExternalIdPublisher;
    private final MobileLogoutService _mobileLogoutService;
    private final JucoPasswordEncoder _passwordEncoder;
    /**
     * Read inside the insert transaction, so the tenant is resolved again for every newly inserted
     * person.
     */
    private final Supplier<TenantId> _importTenantIdSupplier;
    private final PersonTenantService _personTenantService;
    /**
     * Not final and set only through setImportDataProvider; getImportModels, processBatch and
     * processImportModel dereference it without a null check.
     */
    private PersonImportDataProvider<M> _dataProvider;

    /** Marks a person whose id mapping points to no stored person. */
    private static final DBPerson INVALID_PERSON = new DBPerson();

    /**
     * Read in two places: INSERT_ATTRIBUTES_ONLY makes processImportModel skip existing persons,
     * and only DELETE_ATTRIBUTES makes the set commands' synchronize() return true;
     * UPDATE_NON_EMPTY_ATTRIBUTES differs from it only in that flag.
     */
    public static enum PersonImportMode {
        /** Nur neue Personen einfügen. Bestehende Personen und deren
         * Attribute werden nicht verändert */
        INSERT_ATTRIBUTES_ONLY,
        /** Importierte Attribute mit nicht leeren Werten neu einfügen oder ersetzen. Bestehende
         * Attribute, die nicht leer sind, bleiben erhalten. */
        UPDATE_NON_EMPTY_ATTRIBUTES,
        /** Importierte Attribute synchronisieren. Attribute, deren importierter Wert leer ist, werden in der
         * Datenbank ebenfalls gelöscht. */
        DELETE_ATTRIBUTES
    }

    private PersonImportMode _personImportMode = PersonImportMode.DELETE_ATTRIBUTES;

    /**
     * Used only when a new person's imported active flag is null; existing persons keep the
     * imported or stored value.
     */
    private boolean _activateNewUser = true;
    /**
     * Used only when a new person's termsAccepted value is still null after the mapping.
     */
    private boolean _acceptTermsForNewUser = false;
    /**
     * When true, a deleted person loses its id mappings and is inserted again as a fresh record;
     * when false, it is counted as skipped.
     */
    private boolean _reimportDeletedUsers = true;
    /**
     * When false, updatePerson passes null instead of the modify date to the person DAO.
     */
    private boolean _updateModifyDate = false;

    /**
     * Field and pattern that DatePersonImportModelVisitor uses to read the source modify date; the
     * default pattern is digits from year down to second followed by a zone offset.
     */
    private String _modifyDateFieldName = "modifyTimestamp";
    private String _modifyDateFormat = "yyyyMMddHHmmssZ";
    /**
     * While false, doImport never skips a person because of dates.
     */
    private boolean _checkImportSourceModifyDate = false;

    @Autowired
    public PersonImportServiceImpl(final PersonService personService,
            final UpdateEventHandler updateEventHandler, final JCEventBus eventBus, final Clock clock,
            final ImportResultMailService importResultMailService, final PersonDAO personDAO,
            final LanguageDAO langDAO, final PersonWriteDataService personWriteDataService,
            final PersonImportMappingDAO personImportMappingDAO, final Settings settings,
            final ProfileReadDataService profileReadDataService, final ProfileWriteDataService profileWriteDataService,
            final TransactionHelper transactionHelper, final PersonExternalIdPublisher personExternalIdPublisher,
            final MobileLogoutService mobileLogoutService,
            final JucoPasswordEncoder passwordEncoder, 
            @Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier, 
            final PersonTenantService personTenantService,
            final ImportProcessLockService importProcessLockService) {
        // The superclass keeps the person service, clock and lock service, which are used below as
        // _personService, _clock and _importProcessLockService.
        super(personService, updateEventHandler, eventBus, clock, importResultMailService, importProcessLockService);

        _personDAO = personDAO;
        _langDAO = langDAO;
        _personWriteDataService = personWriteDataService;
        _personImportMappingDAO = personImportMappingDAO;
        _settings = settings;
        _profileReadDataService = profileReadDataService;
        _profileWriteDataService = profileWriteDataService;
        _transactionHelper = transactionHelper;
        _personExternalIdPublisher = personExternalIdPublisher;
        _mobileLogoutService = mobileLogoutService;
        _passwordEncoder = passwordEncoder;
        _importTenantIdSupplier = importTenantIdSupplier;
        _personTenantService = personTenantService;
    }

    public void setModifyDateFieldName(final String modifyDateFieldName) {
        _modifyDateFieldName = modifyDateFieldName;
    }

    public void setModifyDateFormat(final String modifyDateFormat) {
        _modifyDateFormat = modifyDateFormat;
    }

    /** If {@code true} users will only be imported if their modify date
     * is newer than their last import date. */
    public void setCheckImportSourceModifyDate(final boolean b) {
        _checkImportSourceModifyDate = b;
    }

    public void setImportMode(final PersonImportMode personImportMode) {
        _personImportMode = personImportMode;
    }

    public void setActivateNewUser(final boolean activateNewUser) {
        _activateNewUser = activateNewUser;
    }

    public void setAcceptTermsForNewUser(final boolean acceptTermsAndConditions) {
        _acceptTermsForNewUser = acceptTermsAndConditions;
    }

    @Required
    public void setImportDataProvider(final PersonImportDataProvider<M> dataProvider) {
        _dataProvider = dataProvider;
    }

    public void setReimportDeletedUsers(final boolean b) {
        _reimportDeletedUsers = b;
    }

    public void setUpdateModifyDate(final boolean b) {
        _updateModifyDate = b;
    }

    @Override
    protected void initBeforeImport() {
        // do nothing
    }

    @Override
    protected void cleanUpAfterImport() {
        // Runs once after the import and invalidates the upcoming-birthday data, which the
        // imported person values may have changed.
        _personWriteDataService.invalidateUpcommingBirthdays();
    }

    @Override
    public boolean isEnabled() {
        // The enabled switch comes from the settings, not from a field of this class.
        return _settings.isImportPersonsEnabled();
    }

    @Override
    protected Iterable<List<M>> getImportModels(final ImportStatistics importStatistics)
            throws ImportException {
        return _dataProvider.getImportModels(importStatistics);
    }

    @Override
    public  ImportStatistics importPersons()
            throws ImportException {
        // The import work runs through the lock service, which also hands back the resulting
        // statistics.
        return  _importProcessLockService.acquireAndExecute(this::doImport);
    }

    /**
     * Ordnet die importierten Felder ihren jeweiligen Attributen zu.
     */
    protected void setImportedValues(final PersonImportModel<?> importModel, final Set<String> importedFieldNames) {
        // A new mapper is built, and the attribute configuration is read, on every call, so this
        // happens once per imported model.
        final PersonFieldsMapper mapper = new PersonFieldsMapper(_passwordEncoder);

        mapper.addDynamicAttributeCommands(_profileReadDataService.getAttributesConfiguration());

        // Field names that have no mapper command are ignored without a log entry.
        for (final String personField : importedFieldNames) {
            final SetCommand<PersonImportModel<?>> command = mapper.getCommand(personField);
            if (command != null) {
                // A plain map lookup, so values is null when the model holds no entry for this
                // field, and the command receives that null.
                final List<Object> values = importModel.getImportedValues().get(personField);

                if (IMPORT_LOG.isDebugEnabled()) {
                    final String msg = "Setting " + personField + " with values: " + values + " of person "
                            + importModel.getExternalId();
                    IMPORT_LOG.debug(msg);
                }

                // The accessor reads parameters scoped to the current field; synchronize() tells
                // the command whether an empty imported value should clear the stored attribute.
                command.set(importModel, values, new SetCommand.ParameterAccessor() {

                    @Override
                    public String getParameter(final String parameterName) {
                        return importModel.getFieldParameter(personField, parameterName);
                    }

                    @Override
                    public boolean synchronize() {
                        return _personImportMode == PersonImportMode.DELETE_ATTRIBUTES;
                    }
                });
            }
        }
    }

    @Override
    protected List<M> processBatch(final List<? extends M> importModels, final ImportStatistics statistics,
            final ImportUpdateEventCollector eventCollector) throws ImportException {
        // One start time for the whole batch; every person in it without a parseable modify date
        // gets this value as its mapping date.
        final DateTime importStartTime = _clock.now();

        final List<M> toPostProcess = Lists.newArrayList();

        // Fetched once per batch and reused for every model in it.
        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();

        for (final M importResult : importModels) {
            try {
                final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();

                // Union of the provider's names and this model's pre-processed names; copyOf
                // removes duplicates, so a name in both sets runs its command once.
                final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames,
                        preProcessedFieldNames));

                final M importedModel = processImportModel(importResult, fieldNames, statistics, eventCollector,
                        importStartTime);
                // A null result means the person was skipped or failed and has already been
                // counted in the statistics.
                if (importedModel != null) {
                    toPostProcess.add(importedModel);
                }
            }
            catch (final RuntimeException ex) {
                IMPORT_LOG.error("Import of " + importResult.getExternalId() + " failed", ex);
                statistics.incFailed(ImportErrorType.EXCEPTION, importResult.getImportedEmail());
            }
        }

        return toPostProcess;
    }

    @CheckForNull
    protected M processImportModel(final M importResult, final ImportStatistics statistics,
            final ImportUpdateEventCollector eventCollector)
        throws ImportException {
        // Single-model entry point: it builds the same field-name union as processBatch but takes
        // its own start time.
        final DateTime importStartTime = _clock.now();

        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();

        final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();

        final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames,
                preProcessedFieldNames));

        return processImportModel(importResult, fieldNames, statistics, eventCollector, importStartTime);
    }

    @CheckForNull
    private M processImportModel(final M importResult, final Set<String> importedFieldNames,
            final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector,
            final DateTime importStartTime) {
        final String importedEmail = importResult.getImportedEmail();

        try {
            // Three outcomes: INVALID_PERSON (already counted as failed), null (no match, so a new
            // person is created) or a stored person.
            DBPerson person = determineDBPerson(importResult, statistics);
            if (person == INVALID_PERSON) {
                return null;
            }
            // Removing both mappings of a deleted person lets the reinsert below create a fresh
            // mapping for the new record.
            if ((person != null) && person.isDeleted()) {
                if (_reimportDeletedUsers == false) {
                    IMPORT_LOG.info("Person " + importedEmail
                             + " is deleted in Just Connect. Skipping this person.");
                    statistics.incSkipped(ImportErrorType.DELETED_IN_JUST, importedEmail);
                    return null;
                }
                _personImportMappingDAO.removeIdMapping(person.getId());
                _personExternalIdPublisher.deleteMapping(person.getId());
            }

            // These flags are taken from the stored record before any imported value is applied; a
            // deleted person counts as not active, so its reimport as active fires an activation.
            final boolean wasActive = ((person != null) && !person.isDeleted() && person.isActive());
            final boolean wasBlocked = ((person != null) && person.isBlocked());
            final Date lastImportDate = (person == null) ? null : _personImportMappingDAO.getImportDate(person.getId());

            // A deleted person is treated as new: it is replaced by a blank DBPerson, so
            // insertPerson creates another record instead of reviving the old one.
            final boolean isNewPerson = ((person == null) || person.isDeleted());
            if (isNewPerson) {
                person = new DBPerson();
            }

            // The mapper commands write onto this object, and later steps read it back through
            // getPerson().
            importResult.setPerson(person);

            final boolean updateAllowed = _personImportMode != PersonImportMode.INSERT_ATTRIBUTES_ONLY;

            // An existing person in insert-only mode is counted as skipped but still returned with
            // isNew false, so it reaches the post-process list.
            if (!isNewPerson && !updateAllowed) {
                statistics.incSkipped();
            }
            else {
                setImportedValues(importResult, importedFieldNames);

                final DBPerson importedPerson = importResult.getPerson();
                // validate may also replace the language id on the person before it is stored.
                if (!validate(importedPerson, importResult.getExternalId(), statistics)) {
                    return null;
                }

                doImport(importResult, statistics, eventCollector, importStartTime, wasActive, wasBlocked, lastImportDate, isNewPerson);
            }

            importResult.setNew(isNewPerson);

            return importResult;
        } catch (ServiceException | DAOException e) {
            IMPORT_LOG.error("Error occured while importing person " + importedEmail, e);
            statistics.incFailed(ImportErrorType.EXCEPTION, importedEmail);
            return null;
        }


    }

    private void doImport(final PersonImportModel<String> importResult, final ImportStatistics statistics,
            final ImportUpdateEventCollector eventCollector, final DateTime importStartTime,
            final boolean wasActive, final boolean wasBlocked, @Nullable final Date lastImportDate,
            final boolean isNewPerson) {
        final DBPerson person;
        // The visitor yields null when no modify date could be read, which turns the date check
        // below off for this person.
        final DateTime modifyDate = importResult.accept(new DatePersonImportModelVisitor(_modifyDateFieldName, _modifyDateFormat));
        // Imports when the check is off, there is no previous import date, or there is no modify
        // date; otherwise the modify date must be strictly later, so one equal to the last import
        // date is skipped.
        if ((!_checkImportSourceModifyDate) || (lastImportDate == null) || (modifyDate == null) || modifyDate.isAfter(new DateTime(lastImportDate))) {
            person = importResult.getPerson();
            if (isNewPerson) {
                // The date stored in the mapping becomes lastImportDate on the next run, so a
                // modify date from the source is what later runs compare against.
                insertNewPerson(importResult, (modifyDate == null) ? importStartTime : modifyDate);
                statistics.incInserted();
            }
            else {
                updatePerson(importResult, person.getId(), (modifyDate == null) ? importStartTime : modifyDate);
                statistics.incUpdated();
            }
            // Events are only queued when the person was actually written, not on the skip path
            // below.
            fireUpdateEvents(wasActive, wasBlocked, person, eventCollector);
        }
        else {
            statistics.incSkipped();
        }
    }

    /**
     * Always queues the data and profile change events; activation and block notifications are
     * sent only when the state differs from before. Example: a new active person has wasActive
     * false, so notifyPersonActivated runs.
     */
    private void fireUpdateEvents(final boolean wasActive, final boolean wasBlocked,
            final DBPerson person, final ImportUpdateEventCollector eventCollector) {
        final PersonId personId = person.getId();
        final boolean isActive = person.isActive();
        final boolean isBlocked = person.isBlocked();

        eventCollector.add(new PersonDataChangedEventByImport(personId));
        eventCollector.add(new ProfileAttributesChangedEvent(personId));

        if (wasActive != isActive) {
            if (isActive) {
                _personService.notifyPersonActivated(personId, eventCollector);
            }
            else {
                _personService.notifyPersonDeactivated(personId, eventCollector);
            }
        }

        if (wasBlocked != isBlocked) {
            _personService.notifyPersonBlocked(personId, isBlocked, eventCollector);
        }
    }

    /**
     * Lookup order is the external id mapping, then the fallback external id mapping, then an
     * exact match on the imported email; null means none of them found an id.
     */
    @CheckForNull
    private DBPerson determineDBPerson(
            final PersonImportModel<String> importResult,
            final ImportStatistics statistics) {
        final String externalId = importResult.getExternalId();
        final String fallbackExternalId = importResult.getFallbackExternalId();

        PersonId dbPersonId = _personImportMappingDAO.getInternalId(externalId);
        if ((dbPersonId == null) && (fallbackExternalId != null)) {
            dbPersonId = _personImportMappingDAO.getInternalId(fallbackExternalId);
        }

        final String importedEmail = importResult.getImportedEmail();
        if ((dbPersonId == null) && (importedEmail != null)) {
            // The query takes a set of emails and returns a map keyed by email, so the result is
            // read back with the same string.
            dbPersonId = _personDAO.getPersonIdsByEmails(ImmutableSet.of(importedEmail)).get(importedEmail);
            if (dbPersonId != null) {
                IMPORT_LOG.info("Using email to map imported person with external id " +
                        externalId + " to person.id " + dbPersonId);
            }
        }

        if (dbPersonId == null) {
            return null;
        }

        // The person is loaded only after an id was found, so a mapping that points to no stored
        // person is detected here and not earlier.
        DBPerson person = _personDAO.getPersonsByIds(ImmutableSet.of(dbPersonId)).get(
                dbPersonId);
        // A mapping that points to no stored person is counted as INVALID_INTERNAL_ID, and
        // INVALID_PERSON is returned.
        if (person == null) {
            IMPORT_LOG.error("The person " + externalId + " has a not existing internal id assigned: "
                    + dbPersonId + ". Person will not be imported.");
            statistics.incFailed(ImportErrorType.INVALID_INTERNAL_ID, externalId);
            return INVALID_PERSON;
        }
        return person;
    }

    /**
     * Checks email, first name and last name in that order and counts only the first missing one;
     * a missing or unknown language does not fail, it is replaced by the default language on the
     * person itself.
     */
    private boolean validate(final DBPerson importedPerson, final String externalId, final ImportStatistics statistics) {
        final String email = importedPerson.getEmail();
        if (email == null) {
            IMPORT_LOG.warn("The person " + importedPerson.getFullName() + " (external id " + externalId
                    + ") could not be imported, since they have no email address assigned.");
            statistics.incFailed(ImportErrorType.MISSING_EMAIL, externalId);
            return false;
        }

        final String firstname = importedPerson.getFirstName();
        if (firstname == null) {
            IMPORT_LOG.warn("The person with email " + email + " (external id " + externalId 
                    + ") could not be imported, since they have no firstname assigned.");
            statistics.incFailed(ImportErrorType.MISSING_FIRSTNAME, externalId);
            return false;
        }

        final String lastname = importedPerson.getLastName();
        if (lastname == null) {
            IMPORT_LOG.warn("The person with email " + email + " (external id " + externalId 
                    + ") could not be imported, since they have no lastname assigned.");
            statistics.incFailed(ImportErrorType.MISSING_LASTNAME, externalId);
            return false;
        }

        final String importedLanguage = importedPerson.getLanguageId();
        if ((importedLanguage == null) || (_langDAO.getById(importedLanguage) == null)) {
            if (importedLanguage != null) {
                IMPORT_LOG.warn("lang field has an invalid value: " + importedLanguage
                        + ". Setting to system default.");
            }
            importedPerson.setLanguageId(_settings.defaultLanguage());
        }
        return true;
    }

    /**
     * Called only for new persons, from insertNewPerson; each default fills only a value that is
     * still null after mapping.
     */
    private void setDefaultMandatoryValuesIfEmpty(final PersonImportModel<String> importResult) {
        final DBPerson person = importResult.getPerson();

        if (importResult.isActive() == null) {
            importResult.setActive(_activateNewUser);
        }

        if (person.getTermsAccepted() == null) {
            person.setTermsAccepted(_acceptTermsForNewUser);
        }

        if (importResult.isBlocked() == null) {
            // The condition tests the model's blocked flag, but the default is written to the
            // person.
            person.setBlocked(Boolean.FALSE);
        }

        final String saltedPasswordHash = person.getPasswordHash();
        if (saltedPasswordHash == null) {
            // Twelve characters drawn from letters and digits with SecureRandom; only the encoded
            // hash is stored on the person, and the plain value is kept on the model.
            final String plainPassword = RandomStringUtils.random(12, 0, 0, true, true, null, new SecureRandom());
            person.setPasswordHash(_passwordEncoder.encode(plainPassword));
            importResult.setPlainPassword(plainPassword);
        }
    }

    /**
     * Defaults are filled before the transaction; inside it, insert, tenant assignment, id
     * mapping, publishing and profile attribute merge run together in one transaction.
     */
    private void insertNewPerson(final PersonImportModel<String> importResult, final DateTime modifyDate) {
        setDefaultMandatoryValuesIfEmpty(importResult);

        final DBPerson importedPerson = importResult.getPerson();

        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                final PersonId importedPersonId = _personWriteDataService.insertPerson(importedPerson, _clock.now());
                // The new id is set on the same DBPerson object that fireUpdateEvents reads
                // afterwards, so the queued events carry this id.
                importedPerson.setId(importedPersonId);
                
                _personTenantService.addPersonToTenant(importedPersonId, _importTenantIdSupplier.get());

                _personImportMappingDAO.insertIdMapping(importedPersonId, importResult.getExternalId(), modifyDate.toDate());
                _personExternalIdPublisher.publishMapping(importedPersonId, importResult.getExternalId());

                if (IMPORT_LOG.isInfoEnabled()) {
                    IMPORT_LOG.info("Imported new person (" + importResult.getExternalId()
                            + ") with personId " + importedPersonId);
                }
                mergeProfileAttributes(importResult, importedPersonId);
            }
        });
    }

    /**
     * The transaction covers the DAO update, the attribute merge and the mapping replacement; the
     * mobile logout and the cache eviction run after it returns.
     */
    private void updatePerson(final PersonImportModel<String> importResult, final PersonId personId, final DateTime modifyDate) {
        final PersonId dbPersonId = personId;
        final DBPerson importedPerson = importResult.getPerson();

        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // The modify date is handed to the DAO only when _updateModifyDate is set;
                // otherwise null is passed.
                _personDAO.updatePerson(importedPerson, _updateModifyDate ? modifyDate : null);
                IMPORT_LOG.info("Updated profile data of " + importedPerson.getId());

                mergeProfileAttributes(importResult, personId);

                // Remove and then insert replaces the stored external id and import date, so a
                // person found by fallback id or email is afterwards mapped under the primary
                // external id.
                _personImportMappingDAO.removeIdMapping(dbPersonId);
                _personImportMappingDAO.insertIdMapping(dbPersonId, importResult.getExternalId(),
                        modifyDate.toDate());
                _personExternalIdPublisher.publishMapping(dbPersonId, importResult.getExternalId());
            }
        });

        // A person who may no longer log in is also logged out from mobile devices.
        if (!importedPerson.canLogin()) {
            _mobileLogoutService.logoutFromMobileDevices(dbPersonId);
        }

        _personWriteDataService.deleteFromCache(dbPersonId);
    }

    /**
     * Each block is merged under its key into the profile id derived from the person id; an empty
     * map leaves the profile unchanged.
     */
    private void mergeProfileAttributes(final PersonImportModel<String> importResult, final PersonId personId) {
        for (Map.Entry<String, ProfileAttributeBlock> entry : importResult.getProfileAttributeBlocks().entrySet()) {
            _profileWriteDataService.mergeProfileAttributeBlock(personId.asProfileId(), entry.getKey(), entry.getValue());
        }
    }

}
