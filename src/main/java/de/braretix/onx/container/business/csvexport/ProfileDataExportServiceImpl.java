/*
 * Builds the rows of a member CSV export, either for every person on the platform or for the
 * persons of the caller's tenant, after checking the caller's permission for that scope. Both
 * public entry points resolve a set of person ids and pass them to one shared row builder. That
 * builder loads persons, external ids, translations, profile sections, roles and allowed actions
 * in bulk, then assembles one immutable column-to-value map per person. Persons whose profile the
 * caller may read get profile, birthday, time zone and role columns. Others get a localized
 * placeholder for external id and email. Blank or missing values are left out, so rows can have
 * different key sets.
 */
package de.braretix.onx.container.business.csvexport;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;

import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileDataExportServiceImpl implements ProfileDataExportService
{
    /**
     * Joins the values of one section column; nulls are dropped rather than rendered, so a null
     * value never adds an empty slot between commas.
     */
    private static final Joiner COMMA_JOINER = Joiner.on(',').skipNulls();

    /**
     * Joins the several values of one attribute, and the attribute groups of one block; nulls are
     * skipped as with the comma joiner.
     */
    private static final Joiner SEMICOLON_JOINER = Joiner.on(';').skipNulls();

    private static final String FIELD_BIRTHDAY = "birthday";

    private static final String FIELD_LOCALE_TIME = "localeTime";

    private static final String FIELD_ROLE_TITLE_SINGULAR = "roleTitleSingular";

    private static final String FIELD_ROLE_TITLE_PLURAL = "roleTitlePlural";

    /**
     * Wraps each block's joined text in braces, so the blocks stay apart inside a section column,
     * for example "{a;b}".
     */
    private static final Function<String, String> ESCAPE_WITH_CURLY_BRACKET = new NullPermeableFunction<String, String>()
    {
        @Override
        protected String applySafe(final String input)
        {
            return "{" + input + "}";
        }
    };

    /**
     * Wraps a whole section column in square brackets around its brace-wrapped blocks, giving
     * "[{a;b},{c}]".
     */
    private static final Function<String, String> ESCAPE_WITH_SQUARE_BRACKET = new NullPermeableFunction<String, String>()
    {
        @Override
        protected String applySafe(final String input)
        {
            return "[" + input + "]";
        }
    };

    /**
     * Used throughout to drop joined strings that hold nothing but whitespace before they become
     * columns.
     */
    private static final Predicate<String> NON_BLANK = input -> !StringUtil.isBlank(input);

    /**
     * Optional dependency that may stay null; the row builder then falls back to an empty map, so
     * no external ids are exported.
     */
    @Autowired(required = false)
    private PersonImportMappingDAO _personImportMappingDAO;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private ProfileService _profileService;

    @Autowired
    private ProfileAttributeTranslationService _profileAttributeTranslationService;

    @Autowired
    private Settings _settings;

    @Autowired
    private ConfigFileService _configFileService;

    @Override
    public ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(
            final AuthorizationCheckContextWithUserId authorizationContext)
    {
        // The permission check runs before any person id is loaded.
        authorizationContext.check(StaticAction.ADMIN_CSV_EXPORT);

        // Copying into an ImmutableSet removes duplicate ids and keeps their order, which later
        // becomes the row order.
        final ImmutableSet<PersonId> personIdsToExport = ImmutableSet.copyOf(
                _personService.getAllPersonIds(false, 0, Integer.MAX_VALUE));

        return getMemberExportData(personIdsToExport, authorizationContext);
    }

    @Override
    public ImmutableSet<ImmutableMap<String, String>> getTenantMembersExportData(
            final AuthorizationCheckContextWithUserId authorizationContext)
    {
        final TenantId tenantId = authorizationContext.getTenantId();
        // The check is scoped to the caller's own tenant, so only that tenant's members are
        // exported here.
        authorizationContext.check(tenantId, StaticPermissionAction.MANAGE);

        final ImmutableSet<PersonId> personIdsToExport = _personService.getAllPersonsForTenant(tenantId);

        return getMemberExportData(personIdsToExport, authorizationContext);
    }

    /**
     * This returns a mapping of the profile attribute names to values. Minimally, the {@link ExportColumnKeys#PERSON_ID} field of any person
     * in the required set is present in the mappings (for all other fields, there aren't any guarantees - they're only in there if there is
     * data). The full field set indicated by the {@link ExportColumnKeys} enum including all visible strings.
     *
     * @param personIdsToExport The set of persons for which to fetch the profiles. Must contain valid person ids!
     * @param authorizationContext Context for the permission checks
     *
     * @return For any given person within personsToExport, a mapping of field name to value (with access being limited by authorizationContext)
     */
    private ImmutableSet<ImmutableMap<String, String>> getMemberExportData(
            final ImmutableSet<PersonId> personIdsToExport,
            final AuthorizationCheckContextWithUserId authorizationContext)
    {
        // The caller's locale drives every localized value in the export: messages, date format,
        // role names and attribute translations.
        final String locale = authorizationContext.getLocale();

        final ServerLocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(locale);

        // Only ids the caller may read as a profile end up here; the loop below branches on this
        // set for each person.
        final ImmutableSet<PersonId> visiblePersonIds = getVisiblePersonIds(personIdsToExport, authorizationContext);

        // All requested persons are loaded, not just the visible ones, because name fields and the
        // active flag are exported for hidden profiles too.
        final Map<PersonId, DBPerson> personsToExport = _personService.getPersonsByIds(personIdsToExport);

        final Map<PersonId, String> externalPersonIds = _personImportMappingDAO != null ?
                _personImportMappingDAO.getExternalIds(personIdsToExport) : ImmutableMap.of();

        // Used to display the roles (admin, member, ...) to the person
        final PersonRolesClientTranslation personRolesTranslation = _personService.getRolesTranslation(locale);

        final DateFormatter dateFormatter = _i18nService.dateFormatter(locale);

        final ImmutableSet.Builder<ImmutableMap<String, String>> result = ImmutableSet.builder();

        // Maps.filterKeys returns a live filtered view, so profile items are fetched only for
        // persons whose profile is readable.
        final Map<PersonId, DBPerson> visiblePersons = Maps.filterKeys(personsToExport,
                Predicates.in(visiblePersonIds));
        final ImmutableMap<PersonId, ProfileItem> visibleProfileMap = _personService.getProfileItemsForPersons(
                visiblePersons);
        // Used during permission checks when rendering the profile
        final ImmutableSet<PersonRole> allPersonRoles = _configFileService.getConfigFile().getAllPersonRoles();
        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();

        // The result is keyed by Optional profile id; the per-person lookup below must wrap the id
        // in Optional.of to match.
        final ImmutableSetMultimap<Optional<ProfileId>, Action> allowedActions = getAllowedActions(
                authorizationContext, visibleProfileMap, allPersonRoles);

        final ImmutableListMultimap<ProfileId, ProfileSection> reactProfileAttributes = getVisibleProfileSections(
                visiblePersonIds, authorizationContext);

        final ImmutableMap<String, String> reactProfileTranslations = _profileAttributeTranslationService
                .getProfileAttributeTranslations(authorizationContext.getLocale());

        final ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService.getPersonRoles(
                visiblePersonIds);

        // Rows follow the iteration order of the id set, and every id yields a row even when no
        // person record was found for it.
        for (final PersonId personId : personIdsToExport)
        {
            // ImmutableMap.Builder rejects duplicate keys at build time, so the section names,
            // attribute names, BASIC.* fields and column-key names put into one row must all
            // differ.
            final ImmutableMap.Builder<String, String> rowBuilder = ImmutableMap.builder();

            // May be null when the id has no stored person; every helper that receives it handles
            // null.
            final DBPerson dbPerson = personsToExport.get(personId);

            if (visiblePersonIds.contains(personId))
            {
                // Profile columns go in first, then birthday and time zone, then roles, so they
                // appear in this order within the row's map.
                addProfileData(reactProfileAttributes.get(personId.asProfileId()), reactProfileTranslations,
                        dateFormatter, rowBuilder);
                addPersonVisibleData(dbPerson, localizedMessages, dateFormatter, rowBuilder);
                addPersonRoles(personId, personRoles, personRolesTranslation,
                        allowedActions.get(Optional.of(personId.asProfileId())), hiddenRoles, rowBuilder);
            }

            // Runs for every person, visible or not; this is the one place that writes the person
            // id column that each row carries.
            addPersonData(personId, dbPerson, visiblePersonIds, externalPersonIds, localizedMessages, rowBuilder);

            // Each row contains its own person id, so no two rows are equal and the result set
            // never merges any of them.
            result.add(rowBuilder.build());
        }
        return result.build();
    }

    private ImmutableSetMultimap<Optional<ProfileId>, Action> getAllowedActions(
            final AuthorizationCheckContext authorizationContext, final ImmutableMap<PersonId,
            ProfileItem> persons, final ImmutableSet<PersonRole> allPersonRoles)
    {
        // Builds one role-modify action per configured role name, keeps only results that are
        // Action instances, and adds SEE_HIDDEN_ROLES. All of them are then checked at once for
        // every visible profile.
        final ImmutableSet<Action> actions = FluentIterable.from(allPersonRoles).transform(Role.TO_NAME)
                .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction()).filter(Action.class)
                .append(StaticAction.SEE_HIDDEN_ROLES).toSet();

        return authorizationContext.may(persons.values(), actions);
    }

    private ImmutableListMultimap<ProfileId, ProfileSection> getVisibleProfileSections(final ImmutableSet<PersonId> visiblePersonIds,
            final AuthorizationCheckContext authorizationContext)
    {
        // Profile ids are derived from person ids, so the returned multimap is looked up with
        // personId.asProfileId().
        return _profileService.getVisibleSections(
                FluentIterable.from(visiblePersonIds).transform(PersonId::asProfileId).toSet(), authorizationContext);
    }

    private void addPersonData(final PersonId personId, final @Nullable DBPerson dbPerson,
            final ImmutableSet<PersonId> visiblePersonIds, final Map<PersonId, String> externalPersonIds,
            final ServerLocalizedMessages localizedMessages, final ImmutableMap.Builder<String, String> result)
    {
        // Always written, and the only column present for every row regardless of visibility or a
        // missing person record.
        addOptionalColumnValue(result, ExportColumnKeys.PERSON_ID, personId.toString());

        if (visiblePersonIds.contains(personId))
        {
            // Visible persons without an external mapping simply have no external id column,
            // because a null value is skipped.
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EXTERNAL_ID, externalPersonIds.get(personId));
            if (dbPerson != null)
            {
                addOptionalColumnValue(result, ExportColumnKeys.PERSON_EMAIL, dbPerson.getEmail());
            }
        }
        else
        {
            // For hidden profiles, both columns carry the same localized placeholder, so the
            // reader sees that the value exists but is withheld.
            final String secretItem = localizedMessages.basicConstants().secretItem();
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EXTERNAL_ID, secretItem);
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EMAIL, secretItem);
        }

        // Name and title are exported regardless of profile visibility
        if (dbPerson != null)
        {
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_FULL_NAME, dbPerson.getFullName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_ADDITIONAL_TITLE, dbPerson.getAdditionalTitle());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_FIRST_NAME, dbPerson.getFirstName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_LAST_NAME, dbPerson.getLastName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_TITLE, dbPerson.getTitle());
            // Unlike the other fields this one is always filled for a known person, with the
            // localized yes or no text.
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_IS_ACTIVE,
                    dbPerson.isActive() ? localizedMessages.csvExportConstants().profileActiveYes()
                                        : localizedMessages.csvExportConstants().profileActiveNo());
        }
    }

    /**
     * Fills two kinds of columns. Example: in a section "S", block one has phone {1,2} and fax
     * {3}, and block two has phone {4}. The section column S becomes "[{1;2;3},{4}]". The
     * attribute column phone collects across all blocks to "1;2;4", and fax becomes "3".
     */
    private void addProfileData(final Iterable<ProfileSection> sections, final Map<String, String> translations,
            final DateFormatter dateFormatter, final ImmutableMap.Builder<String, String> result)
    {
        // Set multimaps drop repeated values, so an attribute value that appears in several blocks
        // is listed once in its attribute column.
        final ImmutableSetMultimap.Builder<String, String> resultCollector = ImmutableSetMultimap.builder();
        final ImmutableSetMultimap.Builder<String, String> sectionCollector = ImmutableSetMultimap.builder();

        for (final ProfileSection section : sections)
        {
            for (final ProfileAttributeBlock block : section.getAttributeBlocks())
            {
                final SetMultimap<String, String> blockColumns = collectBlockValues(block, translations, dateFormatter);
                resultCollector.putAll(blockColumns);

                final ImmutableList.Builder<String> joinedValuesBuilder = ImmutableList.builder();

                // asMap groups a block's values per attribute, so each attribute's values are
                // joined first and the groups are then joined into the block text.
                for (final Iterable<String> values : blockColumns.asMap().values())
                {
                    final String joined = SEMICOLON_JOINER.join(values);
                    if (NON_BLANK.apply(joined))
                    {
                        joinedValuesBuilder.add(joined);
                    }
                }

                final String joinedBlockAttributes = SEMICOLON_JOINER.join(joinedValuesBuilder.build());
                if (NON_BLANK.apply(joinedBlockAttributes))
                {
                    // Because this is a set multimap, two blocks of one section that yield the
                    // same joined text appear only once in the section column.
                    sectionCollector.put(section.getName(), joinedBlockAttributes);
                }
            }
        }

        // Section columns are written before attribute columns, so a section and an attribute with
        // the same name would clash in the row builder.
        for (final Map.Entry<String, Collection<String>> entry : sectionCollector.build().asMap().entrySet())
        {
            final String escapedColumn = ESCAPE_WITH_SQUARE_BRACKET.apply(
                    FluentIterable.from(entry.getValue()).transform(ESCAPE_WITH_CURLY_BRACKET).join(COMMA_JOINER));

            if (NON_BLANK.apply(escapedColumn))
            {
                result.put(entry.getKey(), escapedColumn);
            }
        }

        for (final Map.Entry<String, Collection<String>> entry : resultCollector.build().asMap().entrySet())
        {
            final String joined = SEMICOLON_JOINER.join(entry.getValue());
            if (NON_BLANK.apply(joined))
            {
                result.put(entry.getKey(), joined);
            }
        }
    }

    private ImmutableSetMultimap<String, String> collectBlockValues(final ProfileAttributeBlock block,
            final Map<String, String> translations, final DateFormatter dateFormatter)
    {
        final ImmutableSetMultimap.Builder<String, String> collector = ImmutableSetMultimap.builder();

        // Each value of each attribute is handled on its own, so multi-valued attributes
        // contribute several entries under the attribute's name.
        for (final ProfileAttribute attribute : block.getAttributes())
        {
            for (final String value : attribute.getValues())
            {
                collectBlockValues(attribute, value, translations, dateFormatter, collector);
            }
        }

        return collector.build();
    }

    private void collectBlockValues(final ProfileAttribute attribute, final String value,
            final Map<String, String> translations, final DateFormatter dateFormatter,
            final ImmutableSetMultimap.Builder<String, String> collector)
    {
        // Only the listed attribute types produce values; any other type is skipped without a
        // column.
        switch (attribute.getType())
        {
            case CHECKRADIO:
            case SELECT:
            case DESCRIPTION:
                // Choice-like values are stored as keys; the translation is used when one exists,
                // otherwise the raw value is exported unchanged.
                addOptionalColumnValue(collector, attribute.getName(),
                        MoreObjects.firstNonNull(translations.get(value), value));
                break;
            case MONTH_YEAR_PERIOD:
                // The period string is parsed into from and to dates, which are formatted in the
                // caller's locale below.
                final ProfileAttributePeriod period = ProfileAttributePeriod.fromMonthYearPeriodString(value);
                addOptionalColumnValue(collector, attribute.getName(), period, dateFormatter);
                break;
            case TEXT:
            case TEXT_PHONE:
            case TEXTAREA:
                addOptionalColumnValue(collector, attribute.getName(), value);
                break;
            default:
                // Do nothing
        }
    }

    private void addOptionalColumnValue(final ImmutableSetMultimap.Builder<String, String> collector, final String key,
            final @Nullable ProfileAttributePeriod period, final DateFormatter dateFormatter)
    {
        if (period != null)
        {
            // Both ends go under the same attribute name; if they format to the same text, the set
            // keeps only one of them.
            addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getFrom(), dateFormatter));
            addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getTo(), dateFormatter));
        }
    }

    private void addOptionalColumnValue(final ImmutableSetMultimap.Builder<String, String> collector, final String key,
            final @Nullable String value)
    {
        // Null values come from untranslated periods or missing period ends and are dropped here
        // rather than stored.
        if (value != null)
        {
            collector.put(key, value);
        }
    }

    private @Nullable String formatAsDayMonthYear(final @Nullable DateTime dateTime, final DateFormatter dateFormatter)
    {
        // Only the date part is formatted, through the locale's date formatter; a missing date
        // stays null so the caller can skip it.
        return dateTime != null ? dateFormatter.formatDate(dateTime.toDate()) : null;
    }

    private ImmutableMap.Builder<String, String> addOptionalColumnValue(final ImmutableMap.Builder<String, String> result,
            final ExportColumnKeys key, final @Nullable String value)
    {
        // Blank strings are treated like null, so whitespace-only fields such as an empty title
        // never produce a column.
        if (value != null && !StringUtil.isBlank(value))
        {
            // The enum constant's name is the column key, for example PERSON_EMAIL.
            return result.put(key.name(), value);
        }

        return result;
    }

    private void addPersonVisibleData(final @Nullable DBPerson person, final ServerLocalizedMessages localizedMessages,
            final DateFormatter dateFormatter, final ImmutableMap.Builder<String, String> result)
    {
        // Without a person record there is no birthday or time zone to show, so these columns are
        // left out.
        if (person == null)
        {
            return;
        }

        final String prefix = "BASIC.";

        // The stored visibility setting is passed along with the date; a null result means nothing
        // is exported.
        final Birthday birthday = Birthday.create(person.getBirthday(), person.getBirthdayVisibility());
        if (birthday != null)
        {
            result.put(prefix + FIELD_BIRTHDAY, birthday.format(dateFormatter));
        }

        // Persons without their own time zone show the platform's default one, so this column is
        // always written for a known person.
        final TimeZone timeZone = MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone());
        result.put(prefix + FIELD_LOCALE_TIME, timeZone.getDisplayString());
    }

    private void addPersonRoles(final PersonId personId, final ImmutableSetMultimap<PersonId, PersonRole> personRoles,
            final PersonRolesClientTranslation personRolesTranslation, final ImmutableSet<Action> allowedActions,
            final ImmutableSet<PersonRole> hiddenRoles, final ImmutableMap.Builder<String, String> result)
    {
        // Hidden roles are shown only when SEE_HIDDEN_ROLES was granted for this person's profile
        // in the bulk permission check.
        final ImmutableSet<PersonRole> displayRoles = getRoles(personId, personRoles, hiddenRoles,
                allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES));

        if (displayRoles.isEmpty())
        {
            return;
        }

        final String prefix = "BASIC.";
        // Exactly one role selects the singular field name; two or more select the plural name,
        // for example BASIC.roleTitlePlural.
        final String roleLabel = displayRoles.size() == 1 ? FIELD_ROLE_TITLE_SINGULAR : FIELD_ROLE_TITLE_PLURAL;

        final ImmutableList<String> roles = AuthorityUtil.names(displayRoles).asList();

        // Role names are translated into the caller's locale and joined with commas without
        // spaces, for example "Admin,Member".
        final String translatedJoinedRoles = FluentIterable.from(roles)
                .transform(personRolesTranslation.translate()).join(Joiner.on(","));
        result.put(prefix + roleLabel, translatedJoinedRoles);
    }

    private ImmutableSet<PersonRole> getRoles(
            final PersonId personId, final ImmutableSetMultimap<PersonId, PersonRole> personRoles,
            final ImmutableSet<PersonRole> hiddenRoles, final boolean returnHidden)
    {
        // A person with no roles gets an empty set from the multimap, which the caller then skips.
        final ImmutableSet<PersonRole> result = personRoles.get(personId);

        if (returnHidden)
        {
            return result;
        }

        // Removes each role listed in the config's hidden set and keeps the rest.
        return result.stream().filter(role -> !hiddenRoles.contains(role)).collect(ImmutableSet.toImmutableSet());
    }

    private ImmutableSet<PersonId> getVisiblePersonIds(final ImmutableSet<PersonId> exportedUserIds,
            final AuthorizationCheckContextWithUserId authCtx)
    {
        // Each id is wrapped in a profile-read role and filtered by the caller's authorization.
        // The survivors are mapped back to person ids, so the result is a subset of the requested
        // ids.
        return FluentIterable.from(
                authCtx.filterRoles(exportedUserIds.stream()
                        .map(id -> ProfileReadRole.of(id)).collect(ImmutableSet.toImmutableSet()))
        ).transform(ProfileId.TO_PERSON_ID).toSet();
    }
}
