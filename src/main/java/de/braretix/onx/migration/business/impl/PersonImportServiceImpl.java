/*
 * Imports batches of person records from a pluggable data provider, creating new persons or
 * updating existing ones. For each model, processBatch resolves the stored person through the
 * external-id mapping, a fallback external id or the email. It then applies the mapped field
 * values and validates the mandatory fields. Finally it inserts or updates the person inside a
 * transaction callback and queues change events on the collector. Every outcome is counted in the
 * shared ImportStatistics, and models that were not rejected are returned to the caller for
 * post-processing. Setters choose the import mode, the defaults for new persons and how modify
 * dates are handled; afterPropertiesSet requires that a data provider has been set.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.mapper.PersonFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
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
import de.braretix.onx.security.service.MobileLogoutService;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;
import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.util.Assert;

/**
 * Imports persons provided by a {@link PersonImportDataProvider} into the Toro data model.
 * <p/>
 *
 * @param <M> Type of the imported data model injected into this service.
 */
public class PersonImportServiceImpl<M extends PersonImportModel<String>> extends AbstractImportServiceImpl<M>
		implements PersonImportService, InitializingBean {

	/**
	 * Source of the models to import. It supplies them in batches, names the fields the mapper
	 * applies for a tenant, and gives the import method that insertNewPerson and updatePerson
	 * record in each id mapping.
	 */
	public static interface PersonImportDataProvider<M extends PersonImportModel<?>> {

		/**
		 * Provide the people to import as a list of batches.
		 *
		 * @param statistics
		 * 		statistics to which skipped people have to be added
		 *
		 * @return list of batches of people that should be imported.
		 *
		 * @throws ImportException
		 * 		exception indicating problems when creating the import models
		 */
		Iterable<List<M>> getImportModels(final ImportSettings settings, ImportStatistics statistics)
				throws ImportException;


		/**
		 * Provide a list of names of person fields that should be imported.
		 *
		 * @return the set of accepted field names
		 *
		 * @throws ImportException
		 * 		exception indicating problems when determining the field names
		 */
		Set<String> getImportedFieldNames(TenantId tenantId) throws ImportException;


		/**
		 * Which import method should be stored for all people who are imported
		 *
		 * @return the import method
		 */
		ImportMethod getImportMethod();
	}


	/**
	 * Contract for components that are configured with the name of a field mapping file, kept
	 * separate from the data provider interface.
	 */
	public static interface WithFieldMappingFile {

		/**
		 * Sets the value for the field names. These field names are used to properly
		 * map the import model to the internal data model.
		 */
		void setFieldsMappingFile(String fieldsMappingFile);

		/**
		 * @return value for the field mapping file or null, if no value was previously
		 * set.
		 */
		@Nullable
		String getFieldsMappingFile();
	}


	/**
	 * The mode is read in two places. INSERT_ATTRIBUTES_ONLY makes processImportModel skip every
	 * existing person, and only DELETE_ATTRIBUTES makes the accessor's synchronize() return true.
	 * UPDATE_NON_EMPTY_ATTRIBUTES therefore updates existing persons without synchronizing.
	 */
	public static enum PersonImportMode {
		/**
		 * Only inserts new users into the database of Toro. Existing users will
		 * be skipped.
		 */
		INSERT_ATTRIBUTES_ONLY,

		/**
		 * Updates existing users by overwriting their attributes - all non-empty
		 * values from the import model will be imported. Empty values will be
		 * ignored.
		 */
		UPDATE_NON_EMPTY_ATTRIBUTES,

		/**
		 * Give this option if the import contains all attributes of the user.
		 * In this case the delete attributes option will delete all attributes which
		 * are not in the import file anymore. This option must only be used if the
		 * import contains all imported attributes.
		 * This is the default.
		 */
		DELETE_ATTRIBUTES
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
	private final PasswordEncoder _passwordEncoder;
	/**
	 * Required. It is set through setImportDataProvider and checked by afterPropertiesSet, so the
	 * import paths dereference it without a null check.
	 */
	private PersonImportDataProvider<M> _dataProvider;
	/** Marks a person whose id mapping points to no stored person. */
	private static final DBPerson INVALID_PERSON = new DBPerson();
	/**
	 * Defaults to DELETE_ATTRIBUTES; consulted once per person in processImportModel and once per
	 * field command through synchronize().
	 */
	private PersonImportMode _personImportMode = PersonImportMode.DELETE_ATTRIBUTES;
	/**
	 * Used only when the imported active value is null, and only for new persons, since
	 * setDefaultMandatoryValuesIfEmpty is called from insertNewPerson.
	 */
	private boolean _activateNewUser = true;
	private boolean _acceptTermsForNewUser = false;
	/**
	 * When false, a person whose stored record is deleted is counted as skipped. When true, the
	 * old id mapping is dropped and the person is inserted afresh.
	 */
	private boolean _reimportDeletedUsers = true;
	/**
	 * When true, updatePerson passes the source modify date to the write service; otherwise it
	 * passes null. Inserts are not affected.
	 */
	private boolean _updateModifyDate = false;
	/**
	 * Field name and pattern handed to DatePersonImportModelVisitor to read the source modify date
	 * from the model.
	 */
	private String _modifyDateFieldName = "modifyTimestamp";
	private String _modifyDateFormat = "yyyyMMddHHmmssZ";
	/**
	 * When true, doImport skips a person whose source modify date is not later than the import
	 * date stored in the id mapping.
	 */
	private boolean _checkImportSourceModifyDate = false;


	/**
	 * Five dependencies go to the base class; the code below uses the inherited _personService,
	 * _clock and _importProcessLockService. The rest are kept in this class.
	 */
	@Autowired
	public PersonImportServiceImpl(final PersonService personService,
	                               final JCEventBus eventBus,
	                               final Clock clock,
	                               final ImportResultMailService importResultMailService,
	                               final PersonDAO personDAO,
	                               final LanguageDAO languageDAO,
	                               final PersonWriteDataService personWriteDataService,
	                               final PersonImportMappingDAO personImportMappingDAO,
	                               final Settings settings,
	                               final ProfileReadDataService profileReadDataService,
	                               final ProfileWriteDataService profileWriteDataService,
	                               final TransactionHelper transactionHelper,
	                               final PersonExternalIdPublisher personExternalIdPublisher,
	                               final MobileLogoutService mobileLogoutService,
	                               final PasswordEncoder passwordEncoder,
	                               final ImportProcessLockService importProcessLockService) {
		super(personService, eventBus, clock, importResultMailService, importProcessLockService);
		_personDAO = personDAO;
		_langDAO = languageDAO;
		_personWriteDataService = personWriteDataService;
		_personImportMappingDAO = personImportMappingDAO;
		_settings = settings;
		_profileReadDataService = profileReadDataService;
		_profileWriteDataService = profileWriteDataService;
		_transactionHelper = transactionHelper;
		_personExternalIdPublisher = personExternalIdPublisher;
		_mobileLogoutService = mobileLogoutService;
		_passwordEncoder = passwordEncoder;
	}


	public void setModifyDateFieldName(final String fieldName) {
		_modifyDateFieldName = fieldName;
	}


	public void setModifyDateFormat(final String format) {
		_modifyDateFormat = format;
	}

	public void setCheckImportSourceModifyDate(final boolean checkImportSourceModifyDate) {
		_checkImportSourceModifyDate = checkImportSourceModifyDate;
	}


	public void setImportMode(final PersonImportMode personImportMode) {
		_personImportMode = personImportMode;
	}


	public void setActivateNewUser(final boolean activateNewUser) {
		_activateNewUser = activateNewUser;
	}


	/**
	 * Defines if new users get the termsAccepted flag set to true or false,
	 * if the imported value is empty. Default is false.
	 */
	public void setAcceptTermsForNewUser(final boolean acceptTermsForNewUser) {
		_acceptTermsForNewUser = acceptTermsForNewUser;
	}


	public void setImportDataProvider(final PersonImportDataProvider<M> dataProvider) {
		_dataProvider = dataProvider;
	}


	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after injecting properties, so a missing provider fails bean creation
		// instead of causing a NullPointerException at the first import.
		Assert.notNull(_dataProvider, "Property 'dataProvider' is required.");
	}


	public void setReimportDeletedUsers(final boolean reimportDeletedUsers) {
		_reimportDeletedUsers = reimportDeletedUsers;
	}


	/**
	 * Use the last modified date from the source system to update this
	 * field within the toro database.
	 */
	public void setUpdateModifyDate(final boolean updateModifyDate) {
		_updateModifyDate = updateModifyDate;
	}


	/**
	 * Empty hooks that subclasses may override; this class gives them no behaviour.
	 */
	protected void initBeforeImport() {}


	protected void cleanUpAfterImport() {}


	@Override
	public boolean isEnabled() {
		// Whether imports run comes from the shared Settings, not from this bean's own
		// configuration.
		return _settings.isImportPersonsEnabled();
	}


	@Override
	protected Iterable<List<M>> getImportModels(final ImportSettings settings, final ImportStatistics statistics)
			throws ImportException {
		// Batches come straight from the provider, which also records the persons it drops in the
		// given statistics.
		return _dataProvider.getImportModels(settings, statistics);
	}


	/**
	 * @throws ImportException
	 * 		if fetching the data from the datasource or applying the mapping fails
	 */
	@Override
	public ImportStatistics importPersons(final ImportSettings settings) throws ImportException {
		// Wraps the inherited doImport(settings) in the lock service's acquireAndExecute and
		// returns the statistics it yields.
		return _importProcessLockService.acquireAndExecute(() -> doImport(settings));
	}


	protected void setImportedValues(final PersonImportModel<?> importModel, final Set<String> importedFieldNames) {
		// A fresh mapper is built for each model and extended with commands for the currently
		// configured dynamic profile attributes.
		final PersonFieldsMapper mapper = new PersonFieldsMapper(_passwordEncoder);
		mapper.addDynamicAttributeCommands(_profileReadDataService.getAttributesConfiguration());
		for (final String personField : importedFieldNames) {
			final SetCommand<PersonImportModel<?>> command = mapper.getCommand(personField);
			// Field names without a command are ignored silently, so a provider may list names the
			// mapper does not know.
			if (command != null) {
				final List<Object> values = importModel.getImportedValues().get(personField);
				if (IMPORT_LOG.isDebugEnabled()) {
					IMPORT_LOG.debug("Setting {} with values: {} of person {} in tenant {}", personField, values,
							importModel.getExternalId(), importModel.getTenantId());
				}
				// The accessor reads per-field parameters from the model and tells the command
				// whether to synchronize, which is true only in DELETE_ATTRIBUTES mode.
				command.set(importModel, values, new SetCommand.ParameterAccessor() {
					@Override
					public @Nullable String getParameter(final String parameterName) {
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


	/**
	 * Process a batch of import models
	 */
	@Override
	protected List<M> processBatch(final TenantId tenantId,
	                               final List<? extends M> importModels,
	                               final ImportStatistics statistics,
	                               final ImportUpdateEventCollector eventCollector)
	throws ImportException {
		// One start time and one provider lookup of field names serve the whole batch. The start
		// time becomes the modify date for persons whose source gives none.
		final DateTime importStartTime = _clock.now();
		final List<M> toPostProcess = Lists.newArrayList();
		final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames(tenantId);

		for (final M importResult : importModels) {
			try {

				// A model from another tenant throws here, lands in the catch below and is counted
				// as a failed EXCEPTION, while the rest of the batch continues.
				if (!tenantId.equals(importResult.getTenantId())) {
					throw new IllegalStateException(
							"Import model belongs to tenant " + importResult.getTenantId() + ", but the import runs for tenant " + tenantId);
				}

				final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();
				// Provider fields plus the model's pre-processed fields, with duplicates removed
				// by the set. For example, {email, lastname} and {email, manager} give three
				// names.
				final Set<String> fieldNames =
						ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
				final M importedModel = processImportModel(importResult, fieldNames, statistics, eventCollector, importStartTime);

				// Null means the model was rejected, failed or could not be resolved; such models
				// are not passed on for post-processing.
				if (importedModel != null) {
					toPostProcess.add(importedModel);
				}
			} catch (final RuntimeException ex) {

				// Any runtime failure is confined to this one model so the rest of the batch
				// continues.
				IMPORT_LOG.error("Import of {} in tenant {} failed", importResult.getExternalId(), importResult.getTenantId(), ex);
				statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, importResult.getImportedEmail());
			}
		}

		return toPostProcess;
	}


	/**
	 * Single-model entry point. It does for one model what processBatch does once per batch, using
	 * the model's own tenant for the field names and a fresh start time.
	 */
	protected @Nullable M processImportModel(final M importResult,
	                                         final ImportStatistics statistics,
	                                         final ImportUpdateEventCollector eventCollector)
	throws ImportException {
		final DateTime importStartTime = _clock.now();
		final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames(importResult.getTenantId());
		final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();
		final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
		return processImportModel(importResult, fieldNames, statistics, eventCollector, importStartTime);
	}


	/**
	 * Processes a single person from a batch. Returns the imported person, but does not do the post processing.
	 *
	 * @return the imported person, if any
	 */
	private @Nullable M processImportModel(final M importResult, final Set<String> importedFieldNames, final ImportStatistics statistics,
	                                       final ImportUpdateEventCollector eventCollector, final DateTime importStartTime) {

		final String importedEmail = importResult.getImportedEmail();
		try {
			@Nullable DBPerson person = determineDBPerson(importResult, statistics);
			// Identity check against the sentinel; determineDBPerson has already counted the
			// failure.
			if (person == INVALID_PERSON) {
				return null;
			}

			if (person != null && person.isDeleted()) {
				if (!_reimportDeletedUsers) {
					IMPORT_LOG.info("Person {} is deleted in tenant {}. Skipping this person.", importedEmail, importResult.getTenantId());
					statistics.incSkipped(ImportStatistics.ImportErrorType.DELETED_IN_JUST, importedEmail);
					return null;
				} else {
					// Reimporting a deleted person drops its old id mapping and published external
					// id. Below, the person is then treated as new and inserted from a fresh
					// DBPerson.
					_personImportMappingDAO.removeIdMapping(person.getId());
					_personExternalIdPublisher.deleteMapping(person.getId());
				}
			}

			// Prior state for fireUpdateEvents. A missing or deleted person counts as inactive,
			// and a missing one as unblocked, while a deleted one keeps its stored blocked flag.
			final boolean wasActive = person != null && !person.isDeleted() && person.isActive();
			final boolean wasBlocked = person != null && person.isBlocked();
			// The stored import date feeds the modify-date check in doImport; it stays null for
			// persons that were not found.
			final Date lastImportDate = person == null ? null : _personImportMappingDAO.getImportDate(person.getId());

			final boolean isNewPerson = person == null || person.isDeleted();
			if (isNewPerson) {
				// A deleted person is never updated in place; the new DBPerson is written by
				// insertNewPerson, which sets its id.
				person = new DBPerson();
			}
			// Field commands write into this person, so an existing person's loaded record is
			// modified directly.
			importResult.setPerson(person);

			final boolean updateAllowed = _personImportMode != PersonImportMode.INSERT_ATTRIBUTES_ONLY;

			// Skipped existing persons still fall through and are returned, so the caller
			// post-processes them with isNew false.
			if (!isNewPerson && !updateAllowed) {
				statistics.incSkipped(); // no updates allowed - skipping person
			} else {
				setImportedValues(importResult, importedFieldNames);

				final DBPerson importedPerson = importResult.getPerson();
				// When validate returns false, it has already logged and counted the reason.
				if (validate(importedPerson, importResult.getExternalId(), importResult.getTenantId(), statistics)) {

					doImport(importResult, statistics, eventCollector, importStartTime, wasActive, wasBlocked, lastImportDate, isNewPerson);
				} else {
					return null;
				}
			}
			// Also reached after a skip, in which case nothing was written.
			importResult.setNew(isNewPerson);
			return importResult;
		} catch (final ServiceException | DAOException e) {
			IMPORT_LOG.error("Error occurred while importing person {} into tenant {}", importedEmail, importResult.getTenantId(), e);
			statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, importedEmail);
			return null;
		}
	}


	private void doImport(final PersonImportModel<String> importResult, final ImportStatistics statistics,
	                      final ImportUpdateEventCollector eventCollector, final DateTime importStartTime, final boolean wasActive, final boolean wasBlocked,
	                      final @Nullable Date lastImportDate, final boolean isNewPerson) {
		// The source modify date is read from the configured field with the configured format; it
		// is null when the visitor yields none.
		final DateTime modifyDate = importResult.accept(new DatePersonImportModelVisitor(_modifyDateFieldName, _modifyDateFormat));
		// A skip needs the check enabled and both dates present. For example, stored 10:00 with
		// source 10:00 skips, source 10:01 imports, and a missing date on either side imports.
		if (_checkImportSourceModifyDate && lastImportDate != null && modifyDate != null &&
		    !modifyDate.isAfter(new DateTime(lastImportDate))) {
			statistics.incSkipped();
		} else {
			final DBPerson person = importResult.getPerson();
			if (isNewPerson) {
				// Without a source date the batch start time is used, and that value becomes the
				// import date stored in the mapping.
				insertNewPerson(importResult, modifyDate == null ? importStartTime : modifyDate);
				statistics.incInserted();
			} else {
				updatePerson(importResult, person.getId(), modifyDate == null ? importStartTime : modifyDate);
				statistics.incUpdated();
			}

			// Events are queued only when a write happened; the skip branch queues none.
			fireUpdateEvents(wasActive, wasBlocked, person, eventCollector);
		}
	}


	private void fireUpdateEvents(final boolean wasActive, final boolean wasBlocked, final DBPerson person,
	                              final ImportUpdateEventCollector eventCollector) {
		// The id must be set by now; insertNewPerson stores the generated id on the person before
		// this runs.
		final PersonId personId = person.getId();
		final boolean isActive = person.isActive();
		final boolean isBlocked = person.isBlocked();

		// Both change events are queued on every insert or update, whatever actually changed.
		eventCollector.add(new PersonDataChangedEventByImport(personId));
		eventCollector.add(new ProfileAttributesChangedEvent(personId));
		// Only transitions notify. A new active person (wasActive false) gets an activation, an
		// update from active to inactive gets a deactivation, and an unchanged state gets nothing.
		if (wasActive != isActive) {
			if (isActive) {
				_personService.notifyPersonActivated(personId, eventCollector);
			} else {
				_personService.notifyPersonDeactivated(personId, eventCollector);
			}
		}

		// The blocked notification carries the new state; for example, a change from false to true
		// passes true.
		if (wasBlocked != isBlocked) {
			_personService.notifyPersonBlocked(personId, isBlocked, eventCollector);
		}
	}


	/**
	 * Determines the person we want to import. To do so, the external id
	 * is taken to load the internal id from the person import mapping table, followed by the
	 * fallback external id. If neither is present in the import mapping table, this method
	 * tries to load the internal id using the imported email as well.
	 * <p/>
	 * If no internal id is found, this method returns null; if a person by this id does not
	 * exist at all, it returns INVALID_PERSON.
	 *
	 * @return the existing person the imported person represents.
	 */
	private @Nullable DBPerson determineDBPerson(final PersonImportModel<String> importResult, final ImportStatistics statistics) {
		@Nullable final String externalId = importResult.getExternalId();
		@Nullable final String fallbackExternalId = importResult.getFallbackExternalId();
		final TenantId tenantId = importResult.getTenantId();
		// Lookup order is external id, then fallback external id, then email. The first hit wins,
		// so a later key never overrides an earlier one.
		@Nullable PersonId dbPersonId = _personImportMappingDAO.getInternalId(externalId, tenantId);

		if (dbPersonId == null && fallbackExternalId != null) {
			dbPersonId = _personImportMappingDAO.getInternalId(fallbackExternalId, tenantId);
		}

		final @Nullable String importedEmail = importResult.getImportedEmail();
		if (dbPersonId == null && importedEmail != null) {
			// The email match reads the persons table rather than the mapping table, and it is
			// logged because the link is only implicit.
			dbPersonId = _personDAO.getPersonIdByEmailAndTenant(importedEmail, tenantId);
			if (dbPersonId != null) {
				IMPORT_LOG.info("Using email to map imported person with external id {} to person.id {} in tenant {}", externalId,
						dbPersonId, tenantId);
			}
		}

		if (dbPersonId == null) {
			return null;
		} else {
			// getPersonsByIds is called with a single id and its result read by that id; a null
			// entry means the mapped id no longer resolves.
			final DBPerson person = _personDAO.getPersonsByIds(ImmutableSet.of(dbPersonId)).get(dbPersonId);
			// A mapped id without a stored person is counted as INVALID_INTERNAL_ID, and
			// INVALID_PERSON is returned so that the person is not imported.
			if (person == null) {
				IMPORT_LOG.error(
						"The person {} in tenant {} has a not existing internal id assigned: {}. Person will not be imported.",
						externalId,
						tenantId,
						dbPersonId);
				statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID, externalId);
				return INVALID_PERSON;
			}
			return person;
		}
	}


	private boolean validate(final DBPerson importedPerson, final String externalId, final TenantId tenantId, final ImportStatistics statistics) {

		// Checks run in the order email, first name, last name, and only the first missing one is
		// logged and counted.
		@Nullable final String email = importedPerson.getEmail();
		if (email == null) {
			IMPORT_LOG.warn("The person {} (external id {}, tenant {}) could not be imported, since they have no email address assigned.",
					importedPerson.getFullName(), externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_EMAIL, externalId);
			return false;
		}

		final String firstname = importedPerson.getFirstName();
		if (firstname == null) {
			IMPORT_LOG
					.warn("The person with email {} (external id {}, tenant {}) could not be imported, since they have no firstname assigned.",
							email, externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_FIRSTNAME, externalId);
			return false;
		}

		final String lastname = importedPerson.getLastName();
		if (lastname == null) {
			IMPORT_LOG
					.warn("The person with email {} (external id {}, tenant {}) could not be imported, since they have no lastname assigned.",
							email, externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_LASTNAME, externalId);
			return false;
		}

		// An unknown language is a soft error: the value is cleared and logged, and the person is
		// still imported.
		final String importedLanguage = importedPerson.getLanguageId();
		if (importedLanguage != null && _langDAO.getById(importedLanguage) == null) {
			IMPORT_LOG.warn("lang field has an invalid value: {}. Leaving language unset.", importedLanguage);
			importedPerson.setLanguageId(null);
		}

		// Only persons that carry an id are checked against the store. This keeps the import from
		// moving an existing person into another tenant.
		final @Nullable PersonId personId = importedPerson.getId();
		if (personId != null) {

			final DBPerson existingPerson = _personService.getPersonById(personId);
			if (existingPerson == null) {

				IMPORT_LOG.error(
						"The person {} in tenant {} has an existing internal id assigned {}, but was not found in the database.", externalId,
						tenantId, personId);
				statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID, externalId);
				return false;
			}
			if (!tenantId.equals(existingPerson.getTenantId())) {
				IMPORT_LOG.warn(
						"The person with email {} (external id {}) could not be imported, since the imported tenant ({}) does not match the existing one ({}). Switching the tenant is not possible.",
						email, externalId, tenantId, existingPerson.getTenantId());
				statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_TENANT_ID, externalId);
				return false;
			}
		}
		return true;
	}


	/**
	 * Called only for new persons, from insertNewPerson, so these defaults never overwrite an
	 * existing person's values.
	 */
	private void setDefaultMandatoryValuesIfEmpty(final PersonImportModel<String> importResult) {
		DBPerson person = importResult.getPerson();

		// The active default is written to the model, not to the person record.
		if (importResult.isActive() == null) {
			importResult.setActive(_activateNewUser);
		}

		if (person.getTermsAccepted() == null) {
			person.setTermsAccepted(_acceptTermsForNewUser);
		}

		// The blocked check reads the model's imported value but writes the default to the person
		// record.
		if (importResult.isBlocked() == null) {
			person.setBlocked(Boolean.FALSE);
		}

		if (person.getUid() == null) {
			person.setUid(PersonUid.random());
		}

		final String saltedPasswordHash = person.getPasswordHash();
		// A person without an imported hash gets a random password of 12 characters, letters and
		// digits only, drawn from a SecureRandom.
		if (saltedPasswordHash == null) {

			final String plainPassword = RandomStringUtils.random(12, 0, 0, true, true, null, new SecureRandom());
			// Only the encoded hash is stored on the person; the plain text stays on the model,
			// which is returned to the caller.
			person.setPasswordHash(_passwordEncoder.encode(plainPassword));
			importResult.setPlainPassword(plainPassword);
		}
	}


	private void insertNewPerson(final PersonImportModel<String> importResult, final DateTime modifyDate) {

		// Defaults are applied before the transaction callback so the inserted record already
		// contains them.
		setDefaultMandatoryValuesIfEmpty(importResult);

		final DBPerson importedPerson = importResult.getPerson();
		// Insertion, tenant membership, id mapping and profile attributes all run inside one
		// callback of the transaction helper.
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				final TenantId tenantId = importResult.getTenantId();
				importedPerson.setTenantId(tenantId);
				final PersonId importedPersonId =
						_personWriteDataService
								.insertPerson(importedPerson, _clock.now());
				// The generated id is put back on the person because the later steps and
				// fireUpdateEvents read it from there.
				importedPerson.setId(importedPersonId);

				_personService.publishTenantMembership(importedPersonId, tenantId);

				// A later run reads this import date as lastImportDate for the modify-date check.
				_personImportMappingDAO.insertIdMapping(importedPersonId, importResult.getExternalId(), modifyDate.toDate(), _dataProvider.getImportMethod(), tenantId);
				_personExternalIdPublisher.publishMapping(importedPersonId, importResult.getExternalId(), tenantId);

				if (IMPORT_LOG.isInfoEnabled()) {
					IMPORT_LOG.info("Imported new person ({}) with personId {}", importResult.getExternalId(), importedPersonId);
				}

				// Attributes are merged last, once the person id exists.
				mergeProfileAttributes(importResult, importedPersonId);
			}
		});
	}


	private void updatePerson(final PersonImportModel<String> importResult, final PersonId dbPersonId, final DateTime modifyDate) {

		final DBPerson importedPerson = importResult.getPerson();
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				// The source modify date reaches the person record only when _updateModifyDate is
				// set; otherwise null is passed.
				_personWriteDataService.updatePerson(importedPerson, _updateModifyDate ? modifyDate : null);

				IMPORT_LOG.info("Updated profile data of {}", importedPerson.getId());

				mergeProfileAttributes(importResult, dbPersonId);

				// The mapping is removed and reinserted rather than changed, which refreshes its
				// external id, import date and import method.
				_personImportMappingDAO.removeIdMapping(dbPersonId);
				_personImportMappingDAO
						.insertIdMapping(dbPersonId, importResult.getExternalId(), modifyDate.toDate(), _dataProvider.getImportMethod(),
								importResult.getTenantId());
				_personExternalIdPublisher.publishMapping(dbPersonId, importResult.getExternalId(), importResult.getTenantId());
			}
		});

		// Runs after the transaction callback: a person who can no longer log in is logged out of
		// mobile devices.
		if (!importedPerson.canLogin()) {
			try {
				_mobileLogoutService.logoutFromMobileDevices(dbPersonId);
			} catch (final RuntimeException e) {
				IMPORT_LOG.error("Error while logging out person {} from mobile devices after import", dbPersonId, e);
			}
		}
	}


	private void mergeProfileAttributes(final PersonImportModel<String> importResult, final PersonId dbPersonId) {

		for (final Map.Entry<String, ProfileAttributeBlock> entry : importResult.getProfileAttributeBlocks().entrySet()) {
			// Each block is merged under its key into the profile id derived from the person id.
			_profileWriteDataService.mergeProfileAttributeBlock(dbPersonId.asProfileId(), entry.getKey(), entry.getValue());
		}
	}
}
