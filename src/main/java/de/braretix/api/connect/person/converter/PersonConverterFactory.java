/*
 * Maps a PersonTeaserModel to the API Person model, resolving the logo into an image URL and a URL
 * pattern through the UrlService. converter() returns the same mapping as a Function so callers
 * can pass it straight to stream map calls.
 */
package de.braretix.api.connect.person.converter;

import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonConverterFactory {

  @Autowired private UrlService _urlService;

  public Function<PersonTeaserModel, Person> converter() {
    return this::convert;
  }

  public Person convert(PersonTeaserModel teaser) {
    // The logo is used twice: once for a plain image URL and once for a URL pattern. The eighth
    // argument is always null and the ninth always true, whatever the teaser holds.
    return new Person(
        teaser.getId().asProfileId(),
        teaser.getFullName(),
        teaser.getFirstname(),
        teaser.getLastname(),
        _urlService.getUserImageUrl(teaser.getLogo()),
        _urlService.getUserImageUrlPattern(teaser.getLogo()),
        teaser.getLanguageId(),
        null,
        true,
        teaser.isActive(),
        teaser.isBlocked(),
        teaser.isDeleted());
  }
}
