/*
 * Converts a person teaser model into the API PersonTeaser through a Guava Function built on
 * demand. Each returned function reads the two injected services through the enclosing factory
 * instance, so it works only after Spring has populated them. Null input yields null instead of
 * failing.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonTeaserConverterFactoryImpl implements PersonTeaserConverterFactory
{
    @Autowired
    private UrlService _urlService;
    
    @Autowired
    private InternalLinkService _internalLinkService;
    
    @Override
    public Function<PersonTeaserModel, PersonTeaser> converter()
    {
        return new Function<PersonTeaserModel, PersonTeaser>()
        {
            @Override
            public PersonTeaser apply(@Nullable final PersonTeaserModel aPerson)
            {
                // Both image values are derived from the same logo: one is a concrete URL and one
                // a URL pattern. The profile link is requested as LinkType.PATH. The blocked and
                // active flags are boxed with Boolean.valueOf, while deleted is passed unchanged.
                return aPerson == null ? null : new PersonTeaser(
                    aPerson.getId().asProfileId(),
                    aPerson.getFullName(),
                    PersonTeaserConverterFactoryImpl.this._urlService.getUserImageUrl(aPerson.getLogo()),
                    PersonTeaserConverterFactoryImpl.this._urlService.getUserImageUrlPattern(aPerson.getLogo()),
                    aPerson.isDeleted(),
                    Boolean.valueOf(aPerson.isBlocked()),
                    Boolean.valueOf(aPerson.isActive()),
                    PersonTeaserConverterFactoryImpl.this._internalLinkService
                        .getProfileUrl(aPerson.getId(), InternalLinkService.LinkType.PATH));
            }
        };
    }
}
