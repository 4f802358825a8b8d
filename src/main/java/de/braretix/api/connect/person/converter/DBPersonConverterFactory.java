/*
 * Builds functions that turn a stored DBPerson into a REST Person or CurrentPerson. Both lambdas
 * take the profile id from the person's id and get two image values from UrlService: a URL and a
 * URL pattern, both derived from the same image. They pass a null resource specifier and a true
 * resource flag to the constructor. The result then goes to fillExtraPersonFields for the fields
 * set after construction. The CurrentPerson variant also captures a tenant and derives a terms
 * acceptance status from the injected Settings. fillExtraPersonFields reads the current servlet
 * request, so the returned functions must be applied while a request is bound to the thread.
 */
package de.braretix.api.connect.person.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Strings;

import de.braretix.api.connect.person.model.CurrentPerson;
import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

@Component
@ParametersAreNonnullByDefault
public class DBPersonConverterFactory
{

	@Autowired
	private UrlService _urlService;

	@Autowired
	private Settings _settings;

	/**
	 * Converts DBPerson object to Person object.
	 *
	 * @return converted Person
	 */
	@Nonnull
	public Function<DBPerson, Person> converterToPerson()
	{
		return dbPerson -> {
			final ProfileId personId = dbPerson.getId().asProfileId();
			final String imageUrl = this._urlService
				.getUserImageUrl(dbPerson.getImage());
			final String imageUrlPattern = this._urlService
				.getUserImageUrlPattern(dbPerson.getImage());

			final Person result = new Person(
				personId,
				dbPerson.getFullName(),
				dbPerson.getFirstName(),
				dbPerson.getLastName(),
				imageUrl,
				imageUrlPattern,
				dbPerson.getLanguageId(),
				null,
				true,
				dbPerson.isActive(),
				dbPerson.isBlocked(),
				dbPerson.isDeleted());

			fillExtraPersonFields(result, dbPerson);

			return result;
		};
	}

	/**
	 * Converts DBPerson into CurrentPerson with the given tenantId.
	 *
	 * @param tenantId the tenant of the person, may be null
	 * @return converted Person
	 */
	@Nonnull
	public Function<DBPerson, CurrentPerson> converterToCurrentPerson(
		@Nullable final TenantId tenantId)
	{
		return dbPerson -> {
			final ProfileId personId = dbPerson.getId().asProfileId();
			final String imageUrl = this._urlService
				.getUserImageUrl(dbPerson.getImage());
			final String imageUrlPattern = this._urlService
				.getUserImageUrlPattern(dbPerson.getImage());

			// The tenant id is captured from the enclosing call and may be null. The terms status
			// is computed for each person from the injected Settings and that DBPerson.
			final CurrentPerson result = new CurrentPerson(
				personId,
				tenantId,
				dbPerson.getFullName(),
				dbPerson.getFirstName(),
				dbPerson.getLastName(),
				imageUrl,
				imageUrlPattern,
				dbPerson.getLanguageId(),
				null,
				true,
				dbPerson.isActive(),
				dbPerson.isBlocked(),
				dbPerson.isDeleted(),
				CurrentPerson.TermsAcceptanceStatus.getStatus(
					this._settings,
					dbPerson));

			fillExtraPersonFields(result, dbPerson);

			return result;
		};
	}

	private void fillExtraPersonFields(
		final Person result,
		final DBPerson dbPerson)
	{
		final ProfileId personId = dbPerson.getId().asProfileId();
		// The base path is the full URI of the request being served, so the attributes link is
		// relative to whichever endpoint runs the conversion. For a request to /persons and a
		// profile id of 42, the link ends in /persons/42/attributes.
		final String basePath = ServletUriComponentsBuilder.fromCurrentRequestUri()
			.build()
			.toUriString();
		final String dynamicAttributesUrl =
			UriComponentsBuilder
				.fromUriString(Strings.nullToEmpty(basePath) + "/{id}/attributes")
				.buildAndExpand(personId.asString())
				.toUriString();

		result.setBirthday(dbPerson.getBirthday());
		result.setDynamicAttributesResourceUrl(dynamicAttributesUrl);
		result.setEmail(dbPerson.getEmail());
		result.setTitle(dbPerson.getTitle());
		result.setAdditionalTitle(dbPerson.getAdditionalTitle());
	}

}
