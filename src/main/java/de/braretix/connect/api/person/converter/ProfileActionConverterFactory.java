/*
 * Maps three contact-related static actions, compared by identity, to the matching ProfileAction.
 * Every other action, including null, yields null, so callers must handle null results.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.person.model.ProfileAction;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

@Component
public class ProfileActionConverterFactory
{

	@Nonnull
	public Function<Action, ProfileAction> converter()
	{
		return input -> {
			if (input == StaticAction.PERSON_ADD_CONTACT)
			{
				return ProfileAction.ADD_CONTACT;
			}
			if (input == StaticAction.PERSON_REMOVE_CONTACT)
			{
				return ProfileAction.REMOVE_CONTACT;
			}
			if (input == StaticAction.PERSON_REMOVE_INVITATION)
			{
				// Withdrawing an invitation is exposed as withdrawing the contact request.
				return ProfileAction.WITHDRAW_CONTACT_REQUEST;
			}

			return null;
		};
	}

}
