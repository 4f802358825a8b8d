/*
 * Builds a function that turns a person teaser model into a generic BasicTeaser keyed by
 * ProfileId. The teaser is tagged with PersonTeaser's type and the People core app. The lambda
 * captures this, so it reads the injected URL service at call time. Null input yields null.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.api.connect.common.model.BasicTeaser;
import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonBasicTeaserConverterFactory
{
    @Autowired
    private UrlService _urlService;
    
    @Nonnull
    public Function<PersonTeaserModel, BasicTeaser<ProfileId>> converter()
    {
        return (final PersonTeaserModel aPerson) -> {
            // The app id is rebuilt as a new de.braretix.onx.app.model.AppId from the raw id of
            // CoreApp.PEOPLE.
            return aPerson == null ? null : new BasicTeaser<ProfileId>(
                aPerson.getId().asProfileId(),
                PersonTeaser.TEASER_TYPE,
                aPerson.getFullName(),
                this._urlService.getUserImageUrl(aPerson.getLogo()),
                this._urlService.getUserImageUrlPattern(aPerson.getLogo()),
                new de.braretix.onx.app.model.AppId(CoreApp.PEOPLE.getAppId().getId()));
        };
    }
}
