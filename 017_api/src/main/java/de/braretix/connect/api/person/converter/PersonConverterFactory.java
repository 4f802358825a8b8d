package de.braretix.connect.api.person.converter;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates converters to several Person objects.
 */
@Component
public class PersonConverterFactory
{

	@Autowired
	private UrlService _urlService;

	/**
	 * Converts from PersonTeaserModel to Person.
	 *
	 * @return converted Person
	 */
	@Nonnull
	public Function<PersonTeaserModel, Person> converter()
	{
		// A method reference to convert, so both entry points give identical results.
		return this::convert;
	}

	/**
	 * Converts from PersonTeaserModel to Person.
	 *
	 * @param teaser the <code>PersonTeaserModel</code> to be converted
	 * @return converted Person
	 */
	@Nonnull
	public Person convert(final PersonTeaserModel teaser)
	{
		// Matches DBPersonConverterFactory.converterToPerson, except that birthday, email, titles
		// and the attributes URL are not set here.
		return new Person(
			teaser.getId().asProfileId(),
			teaser.getFullName(),
			teaser.getFirstname(),
			teaser.getLastname(),
			this._urlService.getUserImageUrl(teaser.getLogo()),
			this._urlService.getUserImageUrlPattern(teaser.getLogo()),
			teaser.getLanguageId(),
			//resourceSpecifier
			null,
			//hasResourceUrl
			true,
			teaser.isActive(),
			teaser.isBlocked(),
			teaser.isDeleted());
	}

}
