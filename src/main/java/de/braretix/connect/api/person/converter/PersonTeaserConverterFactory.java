/*
 * Contract for supplying a Guava Function from PersonTeaserModel to the REST API PersonTeaser. The
 * implementation decides which services fill in the image and profile links.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonTeaserConverterFactory
{

	/**
	 * Converts a {@link PersonTeaserModel} to a REST API PersonTeaser.
	 */
	@Nonnull
	Function<PersonTeaserModel, PersonTeaser> converter();

}
