/*
 * Serves GET ${api.root}/v1/wiki/config, which gives the wiki client its startup configuration for
 * the authorized user. The handler loads that user's person record, converts it to the API Person
 * model, fetches the entity types mapped to the SOCIAL core app and reads the client polling
 * interval from settings. All four values come from constructor-injected services and are combined
 * into a Config.
 */
package de.braretix.connect.api.wiki.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.person.converter.DBPersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.wiki.model.Config;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;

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
@RequestMapping("${api.root}/v1/wiki")
@Api(tags = "Wiki")
public class WikiController {
	/**
	 * Supplies the entity types that the config lists for the SOCIAL app.
	 */
	private final EntityTypeAppMappingService _entityTypeAppMappingService;
	private final DBPersonConverterFactory _dbPersonConverterFactory;
	private final PersonReadDataService _personService;
	private final Settings _settings;

	@Autowired
	public WikiController(
			final EntityTypeAppMappingService entityTypeAppMappingService,
			final DBPersonConverterFactory dbPersonConverterFactory,
			final PersonReadDataService personService,
			final Settings settings) {
		_entityTypeAppMappingService = entityTypeAppMappingService;
		_dbPersonConverterFactory = dbPersonConverterFactory;
		_personService = personService;
		_settings = settings;
	}

	@Nonnull
	@RequestMapping(path = "/config", method = RequestMethod.GET)
	@ResponseBody
	@ApiOperation(value = "Returns the startup config for wiki.", authorizations = @Authorization("oauth2"))
	public Config config(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		// The user id comes from the authorized request context, so the config always describes
		// the caller and never a person named in the request.
		final PersonId id = authContext.getUserId();
		DBPerson dbPerson = _personService.getPersonById(id);
		// A user id with no person record ends the request with NoSuchElementApiException, and no
		// config is built.
		if(dbPerson == null) {
			throw new NoSuchElementApiException("No person found with id " + id);
		}
		// The converter factory builds a fresh DB-to-API converter, and its result is checked for
		// null before it goes into the config.
		final Person person = ObjectUtil.checkNotNull(_dbPersonConverterFactory.converterToPerson().apply(dbPerson));
		final ImmutableSet<EntityType> entityTypes = _entityTypeAppMappingService.getEntityTypesForApp(CoreApp.SOCIAL);
		// The settings value is passed through unchanged and is treated as seconds when the Config
		// is built.
		final int pollingIntervalInSeconds = _settings.getClientPollingInterval();

		return new Config(person, entityTypes, pollingIntervalInSeconds);
	}
}
