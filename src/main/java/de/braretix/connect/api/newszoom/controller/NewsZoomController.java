/*
 * Exposes the newszoom endpoints: one returns a limited list of channel messages, and the others
 * read the startup config, read the settings, update the general settings, and update a tenant's
 * sections. Message reads go through WorkstreamService and a message converter, and messages the
 * converter maps to null are dropped. Each endpoint that takes a tenantId path value first
 * compares it with the tenant of the auth context and throws PermissionDeniedException on a
 * mismatch, before NewsZoomSettingsService is touched. Request models are translated here into the
 * service's edit and create models, and the service always receives the auth context along with
 * them.
 */
package de.braretix.connect.api.newszoom.controller;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.newszoom.model.Config;
import de.braretix.connect.api.newszoom.model.NewsZoomSectionsEditApiModel;
import de.braretix.connect.api.newszoom.model.NewsZoomSettings;
import de.braretix.connect.api.newszoom.model.NewsZoomSettingsEditApiModel;
import de.braretix.connect.api.newszoom.model.NewsZoomWorkstream;
import de.braretix.api.connect.person.converter.DBPersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageConverterFactory;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.business.NewsZoomSettingsService;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionCreateModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionEditModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSettingsEditModel;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/newszoom")
@Api(tags = "Newszoom")
public class NewsZoomController {

  private final WorkstreamService _workstreamService;
  private final WorkstreamMessageConverterFactory _workstreamMessageConverterService;
  private final PersonReadDataService _personService;
  private final DBPersonConverterFactory _dbPersonConverterFactory;
  private final NewsZoomSettingsService _newsZoomSettingsService;

  @Autowired
  public NewsZoomController(
    WorkstreamService workstreamService,
    WorkstreamMessageConverterFactory workstreamMessageConverterService,
    PersonReadDataService personService,
    DBPersonConverterFactory dbPersonConverterFactory,
    NewsZoomSettingsService newsZoomSettingsService) {
    this._workstreamService = workstreamService;
    this._workstreamMessageConverterService = workstreamMessageConverterService;
    this._personService = personService;
    this._dbPersonConverterFactory = dbPersonConverterFactory;
    this._newsZoomSettingsService = newsZoomSettingsService;
  }

  @RequestMapping(method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @ApiOperation(value = "Returns the newszoom.",
    authorizations = {@Authorization("oauth2")})
  public NewsZoomWorkstream getNewsZoom(
    @Nullable
    @RequestParam(value = "channelIds", required = false)
    Set<ItemId> channelIds,
    @RequestParam(value = "limit", defaultValue = "8")
    int limit,
    @RequestParam(value = "showOnlyPinned", required = false) boolean showOnlyPinned,
    @AuthorizedContext
    SearchAuthorizationCheckContext authContext) {
    // The service takes a nullable Boolean: TRUE only when showOnlyPinned is true, otherwise null,
    // so FALSE is never passed. A missing showOnlyPinned parameter binds to false for the
    // primitive and so also yields null.
    Boolean returnPinnedMessages = null;
    if (showOnlyPinned) {
      returnPinnedMessages = Boolean.TRUE;
    }
    // A null or absent channelIds becomes an empty set, so the service never receives null. The
    // limit defaults to 8 when omitted and is passed on as received.
    ImmutableSet<ItemId> workstreamIds = channelIds == null ? ImmutableSet.of() : ImmutableSet.copyOf(channelIds);
    ImmutableList<WorkstreamMessage> workstream = _workstreamService.getWorkstreamForNewsZoom(workstreamIds,
      limit, returnPinnedMessages, authContext);
    return convertWorkstream(workstream);
  }

  @Nonnull
  private NewsZoomWorkstream convertWorkstream(ImmutableList<WorkstreamMessage> messagesToConvert) {
    // The converter is built with empty maps and a null argument, so this controller supplies it
    // no extra lookup data.
    WorkstreamMessageConverterFactory.WorkstreamMessageConverter messageConverter =
      _workstreamMessageConverterService.converter(ImmutableMap.of(), ImmutableMap.of(), null, ImmutableMap.of());

    // The fully qualified type is the API message model; the imported WorkstreamMessage name
    // refers to the service model. Any message the converter maps to null is filtered out rather
    // than sent to the client.
    ImmutableList<de.braretix.connect.api.workstream.model.WorkstreamMessage> messages =
      messagesToConvert.stream().map(messageConverter).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    return new NewsZoomWorkstream(messages);
  }

  /**
   * Returns all data that is necessary for the client to start.
   */
  @Nonnull
  @RequestMapping(path = "/config/{tenantId}", method = RequestMethod.GET)
  @ResponseBody
  @ApiOperation(value = "Returns the startup config for news.", authorizations = {@Authorization("oauth2")})
  public Config config(
    @AuthorizedContext
    AuthorizationCheckContextWithUserId authContext,
    @PathVariable TenantId tenantId) {
    PersonId id = authContext.getUserId();
    // The tenant check comes before the person lookup, so a caller from another tenant is refused
    // even when the person exists.
    if (!tenantId.equals(authContext.getTenantId())) {
      throw new PermissionDeniedException("User is logged in into a different tenant.");
    }
    DBPerson dbPerson = _personService.getPersonById(id);
    if (dbPerson == null) {
      throw new NoSuchElementApiException("No such person found with id " + id);
    }
    // Missing MANAGE permission on the tenant does not fail the request; it only sets
    // mayConfigureNewsZoom to false in the returned config.
    boolean mayConfigureNewsZoom = authContext.may(tenantId, StaticPermissionAction.MANAGE);
    Person person = ObjectUtil.checkNotNull(_dbPersonConverterFactory.converterToPerson().apply(dbPerson));
    // Settings are read through the auth context, not the tenantId; the check above ensures both
    // refer to the same tenant.
    NewsZoomSettings newsZoomSettings =
      new NewsZoomSettings(_newsZoomSettingsService.getNewsZoomSettings(authContext));
    return new Config(person, mayConfigureNewsZoom, newsZoomSettings);
  }

  /**
   * Returns the settings for the newszoom of the given tenantId.
   */
  @Nonnull
  @RequestMapping(path = "/settings/{tenantId}", method = RequestMethod.GET)
  @ResponseBody
  @ApiOperation(value = "Returns the settings for the newszoom of the given tenantId.",
    authorizations = {@Authorization("oauth2")})
  public NewsZoomSettings newsZoomSettings(
    @AuthorizedContext
    AuthorizationCheckContextWithUserId authContext, @PathVariable TenantId tenantId) {
    // The same tenant guard as in config, so a caller can never read another tenant's settings
    // through the path value.
    if (!tenantId.equals(authContext.getTenantId())) {
      throw new PermissionDeniedException("User is logged in into a different tenant.");
    }
    return new NewsZoomSettings(_newsZoomSettingsService.getNewsZoomSettings(authContext));
  }

  /**
   * Updates the general settings for the newszoom.
   */
  @RequestMapping(path = "/settings/{tenantId}",
    method = RequestMethod.PUT, headers = "content-type=application/json", consumes = "application/json")
  @ResponseBody
  @ApiOperation(value = "Updates the general settings for the newszoom.",
    authorizations = {@Authorization("oauth2")})
  public void updateSettings(
    @AuthorizedContext
    AuthorizationCheckContextWithUserId authContext, @PathVariable TenantId tenantId,
    @RequestBody
    NewsZoomSettingsEditApiModel settings) {
    if (!tenantId.equals(authContext.getTenantId())) {
      throw new PermissionDeniedException("User is logged in into a different tenant.");
    }
    // Only three values are forwarded, in the order the edit model expects: cycle-automatically
    // flag, open-on value, and cycle delay in seconds.
    _newsZoomSettingsService.updateNewsZoomSettings(authContext,
      new NewsZoomSettingsEditModel(settings.isCycleAutomatically(), settings.getOpenOn(),
        settings.getCycleDelayInSeconds()));
  }

  /**
   * Applies every section change for the tenant in one request: updates to existing sections, new
   * sections, and deletions.
   */
  @RequestMapping(path = "/settings/{tenantId}/sections",
    method = RequestMethod.PUT, headers = "content-type=application/json", consumes = "application/json")
  @ResponseBody
  @ApiOperation(value = "Updates the settings for all sections of the tenant.",
    authorizations = {@Authorization("oauth2")})
  public void updateSections(
    @AuthorizedContext
    AuthorizationCheckContextWithUserId authContext, @PathVariable TenantId tenantId,
    @RequestBody
    NewsZoomSectionsEditApiModel sectionsEditModel) {
    if (!tenantId.equals(authContext.getTenantId())) {
      throw new PermissionDeniedException("User is logged in into a different tenant.");
    }
    // Validation covers all sections to update before any conversion, so a single section without
    // an id rejects the whole request and nothing reaches the service.
    sectionsEditModel.getSectionsToUpdate().forEach(section -> {
      if (section.getId() == null) {
        throw new RequestParameterMissingException("Section id for updating sections must not be null.");
      }
    });
    // Each section to update becomes an edit model carrying its id, name, pinned flag, order and
    // channel ids, keeping the request's list order.
    ImmutableList<NewsZoomSectionEditModel> sectionsToUpdate = sectionsEditModel
      .getSectionsToUpdate()
      .stream()
      .filter((newsZoomSectionEditApiModel) -> newsZoomSectionEditApiModel.getId() != null)
      .map((newsZoomSectionEditApiModel -> new NewsZoomSectionEditModel(
        newsZoomSectionEditApiModel.getId(),
        newsZoomSectionEditApiModel.getName(),
        newsZoomSectionEditApiModel.isShowOnlyPinned(),
        newsZoomSectionEditApiModel.getOrder(),
        newsZoomSectionEditApiModel.getChannelIds())))
      .collect(ImmutableList.toImmutableList());
    // Sections to add carry the same fields without an id and become create models; no id check
    // applies to them.
    ImmutableList<NewsZoomSectionCreateModel> sectionsToAdd = sectionsEditModel
      .getSectionsToAdd()
      .stream()
      .map((newsZoomSectionEditApiModel -> new NewsZoomSectionCreateModel(
        newsZoomSectionEditApiModel.getName(),
        newsZoomSectionEditApiModel.isShowOnlyPinned(),
        newsZoomSectionEditApiModel.getOrder(),
        newsZoomSectionEditApiModel.getChannelIds())))
      .collect(ImmutableList.toImmutableList());
    // Updates, additions and the delete list from the request go to the service in a single call,
    // and the delete list is forwarded as received.
    _newsZoomSettingsService.updateNewsZoomSections(authContext, sectionsToUpdate,
      sectionsToAdd, sectionsEditModel.getSectionsToDelete());
  }

}
