/*
 * Maps platform Action values to the API ProfileAction enum through a Guava Function. Three
 * contact-related StaticAction constants have a counterpart. Every other action, including null,
 * maps to null, so callers must expect null entries.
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
        return new Function<Action, ProfileAction>()
        {
            @Override
            public ProfileAction apply(final Action aInput)
            {
                // Identity comparison, so only these exact constant instances match. An equal but
                // distinct Action object falls through to null.
                if (aInput == StaticAction.PERSON_ADD_CONTACT)
                {
                    return ProfileAction.ADD_CONTACT;
                }
                else if (aInput == StaticAction.PERSON_REMOVE_CONTACT)
                {
                    return ProfileAction.REMOVE_CONTACT;
                }
                else if (aInput == StaticAction.PERSON_REMOVE_INVITATION)
                {
                    // Removing a pending invitation is exposed to API clients as withdrawing a
                    // contact request.
                    return ProfileAction.WITHDRAW_CONTACT_REQUEST;
                }
                
                return null;
            }
        };
    }
}
