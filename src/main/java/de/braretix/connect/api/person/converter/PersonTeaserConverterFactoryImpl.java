/*
 * Spring component that implements the teaser conversion. The returned function maps a null model
 * to null. Otherwise it builds a PersonTeaser from the model's id, full name and deleted, blocked
 * and active flags.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonTeaserConverterFactoryImpl
	implements PersonTeaserConverterFactory
{

	@Autowired
	private UrlService _urlService;

	@Autowired
	private InternalLinkService _internalLinkService;

	/**
	 * Converts from PersonTeaserModel to PersonTeaser.
	 */
	@Override
	public Function<PersonTeaserModel, PersonTeaser> converter()
	{
		return person -> person == null
			? null
			: new PersonTeaser(
				person.getId().asProfileId(),
				person.getFullName(),
				this._urlService.getUserImageUrl(person.getLogo()),
				this._urlService.getUserImageUrlPattern(person.getLogo()),
				person.isDeleted(),
				person.isBlocked(),
				person.isActive(),
				this._internalLinkService.getProfileUrl(
					person.getId(),
					InternalLinkService.LinkType.PATH));
	}

}
