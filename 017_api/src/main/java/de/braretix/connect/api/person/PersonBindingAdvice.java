package de.braretix.connect.api.person;

import de.braretix.onx.authorization.business.ProfileRole;

import java.beans.PropertyEditorSupport;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Registers PropertyEditors globally for all requests.
 */
@ControllerAdvice
@ParametersAreNonnullByDefault
public class PersonBindingAdvice
{

	/**
	 * Registers custom editors to deserialize parameters correctly from REST
	 * path variables/parameters/...
	 *
	 * @param dataBinder HTTP context to add editors to
	 */
	@InitBinder
	public void initBinder(final WebDataBinder dataBinder)
	{
		// Lets a ProfileRole appear in request parameters and path variables by its name. Incoming
		// text goes through ProfileRole.parse, and outgoing values use getName.
		dataBinder.registerCustomEditor(
			ProfileRole.class,
			new PropertyEditorSupport()
			{
				@Override
				public String getAsText()
				{
					return ((ProfileRole)this.getValue()).getName();
				}

				@Override
				public void setAsText(final String text)
				{
					this.setValue(ProfileRole.parse(text));
				}
			});
	}

}
