/*
 * Builds the badge and suggest view models for person search hits. Both public entry points turn
 * the hits into person ids with the inherited _getId function. They load those persons in one
 * batch through loadSuggestData, keyed by CompoundId, and then map each hit to a model, leaving
 * out hits whose person is missing or deleted. The badge path also loads the roles each person
 * shows to the caller and the person's profile field visibility. When the search context names an
 * entity, it also loads that entity and each found person's membership in it. Each result is an
 * immutable map keyed by the CompoundId of the produced model's id.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonType;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.AdditionalData.PersonAdditionalData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.PersonAdditionalSuggestData;
import de.braretix.onx.searchnew.business.PersonSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultEntityMemberInformation;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Inherits id extraction, found-in marking and search-data copying from AbstractSearchHandler, and
 * accepts only PersonType.PERSON.
 */
@Service
public class PersonSearchHandlerImpl extends AbstractSearchHandler<PersonId, PersonType>
    implements PersonSearchHandler {
  private static final Logger LOG = LoggerFactory.getLogger(PersonSearchHandlerImpl.class);

  /** profile tags and dynamic fields delimiter */
  private static final String DELIMITER = ", ";

  @Autowired
  private EntityService _entityService;
  @Autowired
  private PersonService _personService;
  @Autowired
  private PersonRoleService _personRoleService;
  @Autowired
  private ProfileTeaserService _profileTeaserService;
  @Autowired
  private EntityMemberService _entityMemberService;

  @Override
  protected PersonId createId(final String stringId) {
    // The string id is converted to a long by CompoundId.parseLongId and wrapped as a PersonId.
    return new PersonId(CompoundId.parseLongId(stringId));
  }

  @Override
  public ImmutableMap<CompoundId, PersonSearchResultBadgeModel>
      createSearchResultBadgeModel(final Iterable<? extends CommonSearchResultModel> searchResultModel,
          final SearchContextModel searchContextModel,
          final AuthorizationCheckContextWithUserId authorizationContext) {
    // An empty input returns an empty map before any service is called.
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }
    // All extra data is loaded once for the whole batch, so the loop below only does map lookups.
    final PersonAdditionalData additionalData =
        loadBadgeData(searchResultModel, searchContextModel, authorizationContext);

    final ImmutableMap.Builder<CompoundId, PersonSearchResultBadgeModel> result = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final PersonSearchResultBadgeModel badge = createSearchResultBadgeModel(model, additionalData);
      // Hits without a usable person yield null and are dropped, so the result can hold fewer
      // entries than the input.
      if (null != badge) {
        // The key comes from the badge's database person id. If two hits resolve to the same
        // person, ImmutableMap's build rejects the duplicate key with an IllegalArgumentException.
        result.put(CompoundId.of(badge.getId()), badge);
      }
    }
    return result.build();
  }

  @CheckForNull
  private PersonSearchResultBadgeModel createSearchResultBadgeModel(@Nonnull final CommonSearchResultModel searchResultModel,
      @Nonnull final PersonAdditionalData personAdditionalData) {
    // This lookup only matches because loadSuggestData keys dbBeans by CompoundId.of(person id).
    final DBPerson dbBadge = personAdditionalData.getDBBeans().get(CompoundId.of(searchResultModel));
    if (dbBadge == null  || dbBadge.isDeleted()) {
      LOG.warn("No db data found or person is mark as deleted for " + searchResultModel.getId() + ". Skip it!");
      return null;
    }

    final PersonSearchResultBadgeModel searchBadge = new PersonSearchResultBadgeModel();
    searchBadge.setType(PersonType.PERSON);
    final PersonId personId = dbBadge.getId();
    searchBadge.setId(personId);
    searchBadge.setFirstname(dbBadge.getFirstName());
    searchBadge.setSurname(dbBadge.getLastName());
    searchBadge.setLogo(dbBadge.getImage());
    // ImmutableSetMultimap.get returns an empty set for a person without visible roles, so names
    // never receives null from here.
    searchBadge.setRoleNames(AuthorityUtil.names(personAdditionalData.getVisibleRoles().get(personId)));
    searchBadge.setBlocked(dbBadge.isBlocked());
    searchBadge.setActive(dbBadge.isActive());

    searchBadge.setModifyDate(searchResultModel.getModifyDate());
    searchBadge.setPublicationDate(searchResultModel.getPublicationDate());
    // The first and last names from the search hit replace the database names set above, so the
    // badge shows the indexed values.
    searchBadge.setFirstname(searchResultModel.getFirstName());
    searchBadge.setSurname(searchResultModel.getLastName());
    searchBadge.setName(searchResultModel.getNameSubstring());
    searchBadge.setFullName(searchResultModel.getNameSubstring());

    addFoundIn(searchBadge, searchResultModel, personAdditionalData, personId);

    // add entity member info if search context entity is set.
    final EntityInfo searchContextEntity = personAdditionalData.getSearchContextEntity();
    final EntityMemberWithPerson entityMember = personAdditionalData.getEntityMembers().get(personId);
    // Member information is attached only when the context entity was resolved and the person is a
    // member of it.
    if (searchContextEntity != null && entityMember != null) {
      searchBadge.setEntityMemberInformation(new PersonSearchResultEntityMemberInformation(searchContextEntity.getId(),
          searchContextEntity.getType(), entityMember.getRoles()));
    }

    return searchBadge;
  }

  private void addFoundIn(@Nonnull final PersonSearchResultBadgeModel searchBadge, @Nonnull final CommonSearchResultModel searchResultModel,
      @Nonnull final PersonAdditionalData personAdditionalData, @Nonnull final PersonId personId) {
    // Tags are marked through the inherited field helper, using the comma delimiter to join the
    // values.
    addFoundInField("tags", searchBadge, searchResultModel, DELIMITER);

    addFoundInDynamicFields(searchResultModel.getDynamicProfileAttributes(), searchBadge, searchResultModel, DELIMITER);

    // The value comes from a map lookup by person id, so it is whatever the profile teaser service
    // returned for that person, or absent.
    searchBadge.setVisibleFields(personAdditionalData.getVisibleProfileBadgeFields().get(personId));
  }

  /**
   * This method will extract found dynamic parts in one field.
   * If some dynamic fields have no highlighted values then they were not found in search and will be skipped.
   * Fields with highlighted values will be marked as found in search by adding them to the foundIn list.
   * Their values are joined by the delimiter.
   */
  private static void addFoundInDynamicFields(@Nullable final Map<String, Collection<String>> dynamicAttributes,
      @Nonnull final PersonSearchResultBadgeModel badge, @Nonnull final CommonSearchResultModel searchResult, @Nonnull final String delimiter) {
    // A null attribute map means there are no dynamic fields to mark.
    if (dynamicAttributes != null) {
      final Map<String, List<String>> highlightedFields = searchResult.getHighlightedFields();
      if (highlightedFields == null) {
        return;
      }
      for (final String dynamicFieldName : dynamicAttributes.keySet()) {
        final List<String> values = highlightedFields.get(dynamicFieldName);
        if (!CollectionUtil.isEmpty(values)) {
          // The first "profile_dynamic_".length() characters are cut off, so
          // "profile_dynamic_hobby" with highlights ["chess", "golf"] becomes field "hobby" with
          // value "chess, golf". A name shorter than that prefix would make substring throw.
          addFoundInField(dynamicFieldName.substring("profile_dynamic_".length(),
              dynamicFieldName.length()), Joiner.on(delimiter).join(values), badge, true);
        }
      }
    }
  }

  @Nonnull
  private PersonAdditionalData loadBadgeData(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
      @Nullable final SearchContextModel searchContextModel, @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {


    // The badge data builds on the suggest data. If none of the hits' persons exist, the shared
    // EMPTY instance is returned and every hit is later skipped.
    final PersonAdditionalSuggestData suggestData = loadSuggestData(searchResultList, authorizationContext);
    final Map<CompoundId, DBPerson> dbBeans = suggestData.getDBBeans();
    if (dbBeans.isEmpty()) {
      return PersonAdditionalData.EMPTY;
    }

    // Ids are taken from the persons actually found, so roles and memberships are queried only for
    // existing persons.
    final ImmutableSet<PersonId> personIds =
        FluentIterable.from(dbBeans.values())
                      .transform(DBPerson::getId)
                      .toSet();
    // Roles are filtered by the caller's authorization context, not returned in full.
    final ImmutableSetMultimap<PersonId, PersonRole> visibleRoles =
        _personRoleService.getVisibleRolesFor(personIds, authorizationContext);

    final EntityInfo entityInfo = loadSearchContextEntity(searchContextModel, authorizationContext);
    // Without a context entity the member map is empty, so no badge gets member information.
    final Map<PersonId, EntityMemberWithPerson> entityMembers = entityInfo != null
        ? _entityMemberService.getMemberByEntityIdAndPersonIds(entityInfo.getId(), personIds)
        : ImmutableMap.of();

    // Visible fields are passed through unchanged from the suggest data rather than loaded again.
    return new PersonAdditionalData(suggestData,
        visibleRoles, suggestData.getVisibleFields(), entityMembers, entityInfo);

  }

  @CheckForNull
  private EntityInfo loadSearchContextEntity(@Nullable final SearchContextModel searchContextModel,
      @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
    // A null context model or a missing context entity id yields null without calling the entity
    // service.
    final EntityId selectedEntityId = searchContextModel != null ? searchContextModel.getContextEntityId() : null;
    return selectedEntityId != null ? _entityService.getInfoById(selectedEntityId, authorizationContext) : null;
  }

  @Override
  protected boolean canHandle(final Type type) {
    return PersonType.PERSON.equals(type);
  }

  @Override
  public ImmutableMap<CompoundId, PersonSuggest>
      createSearchResultSuggestModel(final Iterable<? extends CommonSearchResultModel> searchResultModel,
          final AuthorizationCheckContextWithUserId authorizationContext) {
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }
    // The suggest path loads only persons and visible fields: no roles and no context entity.
    final PersonAdditionalSuggestData additionalData = loadSuggestData(searchResultModel, authorizationContext);
    final ImmutableMap.Builder<CompoundId, PersonSuggest> result = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final PersonSuggest badge = createSearchResultSuggestModel(model, additionalData);
      if (null != badge) {
        result.put(CompoundId.of(badge.getId()), badge);
      }
    }
    return result.build();
  }

  @CheckForNull
  private PersonSuggest createSearchResultSuggestModel(@Nonnull final CommonSearchResultModel searchResultModel,
      @Nonnull final PersonAdditionalSuggestData personAdditionalData) {
    final DBPerson dbPerson = personAdditionalData.getDBBeans().get(CompoundId.of(searchResultModel));
    if (dbPerson == null  || dbPerson.isDeleted()) {
      LOG.warn("No db data found or person is mark as deleted for " + searchResultModel.getId() + ". Skip it!");
      return null;
    }

    final PersonSuggest suggest = new PersonSuggest();
    // After the inherited search data is copied, the name and modify date below come from the
    // database person. The badge path, by contrast, takes them from the hit.
    applySearchData(searchResultModel, PersonType.PERSON, suggest);
    suggest.setBlocked(dbPerson.isBlocked());
    suggest.setActive(dbPerson.isActive());
    suggest.setLogo(dbPerson.getImage());
    suggest.setName(dbPerson.getFullName());
    suggest.setModifyDate(dbPerson.getModifyDate());
    suggest.setVisibleFields(personAdditionalData.getVisibleFields().get(dbPerson.getId()));

    return suggest;
  }

  @Nonnull
  private PersonAdditionalSuggestData loadSuggestData(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
      @Nonnull final AuthorizationCheckContextWithUserId authCtx) {

    // Copying into an ImmutableSet removes duplicate ids, so each person is fetched once even if
    // it appears in several hits.
    final ImmutableSet<PersonId> ids = ImmutableSet.copyOf(Iterables.transform(searchResultList, _getId));

    if (Iterables.isEmpty(ids)) {
      return PersonAdditionalSuggestData.EMPTY;
    }
    // Ids not found in the person service are simply absent from this map; those hits are skipped
    // later.
    final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(ids);
    if (persons.isEmpty()) {
      return PersonAdditionalSuggestData.EMPTY;
    }

    // The persons are re-keyed by CompoundId so that lookups via CompoundId.of(hit) in the model
    // builders find them.
    final Map<CompoundId, DBPerson> dbBeans = new HashMap<>();
    for (Map.Entry<PersonId, DBPerson> entityEntry : persons.entrySet()) {
      final DBPerson person = entityEntry.getValue();
      dbBeans.put(CompoundId.of(person.getId()), person);
    }

    // Visible badge fields are requested for every collected id, including ids whose person was
    // not found.
    return new PersonAdditionalSuggestData(dbBeans, _profileTeaserService.getVisibleProfileBadgeFields(ids, authCtx));
  }
}
