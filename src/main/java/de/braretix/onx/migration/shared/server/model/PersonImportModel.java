/*
 * Holds the working state of one person being imported into a tenant: the target DBPerson, its
 * source-side external ID, raw imported values keyed by field name, per-field parameter
 * properties, profile attribute blocks by section, user group membership changes and status flags.
 * setActive and setBlocked record an explicit choice and also write it through to the person held
 * at that moment. The static helpers turn models into person or external IDs. Subclasses route
 * themselves to a PersonImportModelVisitor through accept.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.auditing.shared.AuditSensitive;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PersonImportModel<T> implements ImportModel {

	/**
	 * Maps a model to its person's ID, yielding null for a null model instead of throwing.
	 */
	public static final Function<PersonImportModel<?>, PersonId> TO_PERSON_ID = input -> input != null ? input.getPerson().getId() : null;
	/**
	 * Tests the DBPerson's own active state, not the _active flag, so it also covers persons never
	 * passed through setActive.
	 */
	private static final Predicate<PersonImportModel<?>> ACTIVE_PERSONS = input -> input != null && input.getPerson().isActive();

	/**
	 * Several values may be stored under one field name, in insertion order; getImportedEmail
	 * reads only the first.
	 */
	private final ArrayListMultimap<String, Object> _importedValues = ArrayListMultimap.create();
	private final Set<String> _preProcessedFieldNames = Sets.newHashSet();
	private final Map<String, Properties> _fieldParameter = new HashMap<>();
	private final T _externalId;
	/**
	 * The tenant the person is imported into.
	 */
	private final TenantId _tenantId;
	/**
	 * Both membership lists start empty and unmodifiable; the setters replace the reference with
	 * whatever list is passed in.
	 */
	private List<UserGroupId> _addedUserGroupMemberships = List.of();
	private List<UserGroupId> _removedUserGroupMemberships = List.of();
	private final Map<String, ProfileAttributeBlock> _attributeBlocksBySectionName = new HashMap<>();

	private DBPerson _person;
	@AuditSensitive
	private String _plainPassword;
	private boolean _new;
	/**
	 * Null means setActive was never called, so a caller can tell an explicit choice apart from
	 * the person's existing state.
	 */
	private Boolean _active = null;
	private Boolean _blocked = null;

	public PersonImportModel(DBPerson person, T externalId, TenantId tenantId) {
		_person = person;
		_externalId = externalId;
		_tenantId = tenantId;
	}
	
	/**
	 * Skips null entries, models whose person is inactive, and null external IDs; equal IDs
	 * collapse in the set, so three active models sharing one ID give a one-element set.
	 */
	@Nonnull
	public static <I> Set<I> toExternalIdsOfActiveUsers(List<? extends PersonImportModel<I>> importedPersons) {
		return importedPersons
				.stream()
				.filter(ACTIVE_PERSONS)
				.map(PersonImportModel::getExternalId)
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	public void setPerson(DBPerson person) {
		_person = person;
	}

	/**
	 * Returns the live multimap, so values added through it become part of this model.
	 */
	@Nonnull
	public ListMultimap<String, Object> getImportedValues() {
		return _importedValues;
	}

	/**
	 * A second call for the same field name replaces the earlier properties; they are not merged.
	 */
	public void addFieldParameters(String juCoFieldName, Properties properties) {
		_fieldParameter.put(juCoFieldName, properties);
	}

	/**
	 * Yields null both when the field has no properties and when the properties lack the named
	 * parameter.
	 */
	@CheckForNull
	public String getFieldParameter(String juCoFieldName, String parameterName) {
		Properties parameters = _fieldParameter.get(juCoFieldName);
		return parameters == null ? null : parameters.getProperty(parameterName);
	}

	@Nonnull
	public DBPerson getPerson() {
		return _person;
	}
	
	@Nonnull
	public Map<String, ProfileAttributeBlock> getProfileAttributeBlocks() {
		return _attributeBlocksBySectionName;
	}
	
	public void addProfileAttributeBlock(String sectionName, ProfileAttributeBlock block) {
		_attributeBlocksBySectionName.put(sectionName, block);
	}

	public boolean isNew() {
		return _new;
	}

	public void setNew(boolean isNewUser) {
		_new = isNewUser;
	}

	@CheckForNull
	public String getPlainPassword() {
		return _plainPassword;
	}

	public void setPlainPassword(String plainPassword) {
		_plainPassword = plainPassword;
	}

	@Nonnull
	public T getExternalId() {
		return _externalId;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * Returns null in this class; subclasses may override it to supply a second ID.
	 */
	@CheckForNull
	public T getFallbackExternalId() {
		return null;
	}

	/**
	 * Double dispatch: each concrete subclass picks the matching visit method of the visitor,
	 * whose result may be null.
	 */
	@CheckForNull
	public abstract <R> R accept(PersonImportModelVisitor<R> visitor);

	/**
	 * Reads the first value stored under "person.email", or null if there is none; the cast fails
	 * if that value is not a String.
	 */
	@CheckForNull
	public String getImportedEmail() {
		return (String) Iterables.getFirst(_importedValues.get("person.email"), null);
	}

	public void addPreProcessedFieldName(String fieldName) {
		_preProcessedFieldNames.add(fieldName);
	}

	@Nonnull
	public Set<String> getPreProcessedFieldNames() {
		return _preProcessedFieldNames;
	}

	@Nonnull
	public static <I> Function<PersonImportModel<I>, I> toExternalId() {
		return input -> input != null ? input.getExternalId() : null;
	}

	/**
	 * Applied to the person held now; a later setPerson does not carry this flag over to the new
	 * person.
	 */
	public void setActive(boolean active) {
		_active = Boolean.valueOf(active);
		_person.setActive(active);
	}

	public void setBlocked(boolean blocked) {
		_blocked = Boolean.valueOf(blocked);
		_person.setBlocked(blocked);
	}

	@CheckForNull
	public Boolean isActive() {
		return _active;
	}

	@CheckForNull
	public Boolean isBlocked() {
		return _blocked;
	}

	@Nonnull
	public List<UserGroupId> getAddedUserGroupMemberships() {
		return _addedUserGroupMemberships;
	}

	public void setAddedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
		_addedUserGroupMemberships = userGroupMemberships;
	}

	@Nonnull
	public List<UserGroupId> getRemovedUserGroupMemberships() {
		return _removedUserGroupMemberships;
	}

	public void setRemovedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
		_removedUserGroupMemberships = userGroupMemberships;
	}

	/**
	 * The password is masked, and the field parameters and membership lists appear only as sizes.
	 */
	@Override
	public String toString() {
		return MoreObjects
			.toStringHelper(this)
			.add("person", _person)
			.add("importedValues", _importedValues)
			.add("preProcessedFieldNames", _preProcessedFieldNames)
			.add("fieldParameter", _fieldParameter.size())
			.add("externalId", _externalId)
			.add("tenantId", _tenantId)
			.add("plainPassword", "********")
			.add("new", _new)
			.add("addedUserGroupMemberships", _addedUserGroupMemberships.size())
			.add("removedUserGroupMemberships", _removedUserGroupMemberships.size())
			.toString();
	}
}
