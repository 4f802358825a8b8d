/*
 * Serves one GET endpoint under the news path that builds the client startup config for the
 * signed-in user. It loads the caller's person record from the user id in the authorization
 * context and converts it to the API person model. It then gathers the entity types mapped to the
 * news app, the creatable-entity menu info, the polling interval and three feature switches, and
 * packs everything into one Config. All collaborators are injected through the constructor and
 * only read, so the controller keeps no per-request state.
 */
package de.braretix.connect.api.news.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.news.model.Config;
import de.braretix.api.connect.person.converter.DBPersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/news")
@Api(tags = "News")
public class NewsController {

  private final EntityTypeAppMappingService _entityTypeAppMappingService;
  private final EntityService _entityService;
  private final DBPersonConverterFactory _dbPersonConverterFactory;
  private final PersonReadDataService _personService;
  private final Settings _settings;
  private final TenantService _tenantService;

  @Autowired
  public NewsController(
    EntityTypeAppMappingService entityTypeAppMappingService,
    EntityService entityService,
    DBPersonConverterFactory dbPersonConverterFactory,
    PersonReadDataService personService,
          Settings settings,
    TenantService tenantService) {
    this._entityTypeAppMappingService = entityTypeAppMappingService;
    this._entityService = entityService;
    this._dbPersonConverterFactory = dbPersonConverterFactory;
    this._personService = personService;
    this._settings = settings;
    this._tenantService = tenantService;
  }

  @Nonnull
  @RequestMapping(path = "/config", method = RequestMethod.GET)
  @ResponseBody
  @ApiOperation(value = "Returns the startup config for news.", authorizations = {@Authorization("oauth2")})
  public Config config(
    @AuthorizedContext
    AuthorizationCheckContextWithUserId authContext) {
    // The user id always comes from the authorization context, never from the request, so callers
    // can only fetch their own config.
    PersonId id = authContext.getUserId();
    DBPerson dbPerson = _personService.getPersonById(id);
    // A missing person record ends the request with NoSuchElementApiException before any other
    // service is called, so no config is built for an unknown user.
    if (dbPerson == null) {
      throw new NoSuchElementApiException("No person found with id " + id);
    }
    // The converted person goes through ObjectUtil.checkNotNull before it is stored in the Config.
    Person person = ObjectUtil.checkNotNull(_dbPersonConverterFactory.converterToPerson().apply(dbPerson));
    ImmutableSet<EntityType> entityTypes = _entityTypeAppMappingService.getEntityTypesForApp(CoreApp.NEWS);
    // The create-menu info is computed from the full auth context, so it can differ from one
    // caller to another.
    MenuCreateEntityInfo creatableEntityTypes = _entityService.getNewsMenuCreateEntityInfo(authContext);
    // The polling interval and the first two flags come from global Settings; only the translation
    // flag is looked up per tenant, using the tenant of the auth context.
    final int pollingIntervalInSeconds = _settings.getClientPollingInterval();
    final boolean isChannelContentListingEnabled = _settings.getChannelContentListingEnabled();
    final boolean isQuickPollsEnabled = _settings.isQuickPollsEnabled();
    final boolean isDeeplTranslationEnabled = _tenantService.isDeeplTranslationEnabled(authContext.getTenantId());

    // Argument order must match the Config constructor: person, entity types, creatable types,
    // polling interval, then the channel listing, quick polls and translation flags.
    return new Config(person, entityTypes, creatableEntityTypes, pollingIntervalInSeconds,
        isChannelContentListingEnabled, isQuickPollsEnabled, isDeeplTranslationEnabled);
  }

}
