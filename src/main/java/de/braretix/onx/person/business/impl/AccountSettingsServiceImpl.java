/*
 * Changes the email address or password of a person's account, either for the calling user or for
 * another person. Every public method first runs authCheck, which loads the profile and requires
 * PROFILE_MODIFY_ACCOUNT_SETTINGS on it. The own-account methods go through ownAuthCheck, which
 * also confirms the current password. The methods then load the account settings, set the new
 * value on them and hand them to PersonService to save. An own address change may also send an
 * activation mail.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.security.service.JucoPasswordEncoder;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AccountSettingsServiceImpl implements AccountSettingsService
{

    private final PersonService _personService;

    private final PersonActivateNewEmailMailService _personActivateNewEmailMailService;

    private final PersonReadWriteDataService _personReadWriteDataService;

    private final PersonValidator _personValidator;

    private final JucoPasswordEncoder _passwordEncoder;

    @Autowired
    public AccountSettingsServiceImpl( final PersonService personService,
            final PersonActivateNewEmailMailService personActivateNewEmailMailService,
            final PersonReadWriteDataService personReadWriteDataService, final PersonValidator personValidator,
            final JucoPasswordEncoder passwordEncoder )
    {
        _personService = personService;
        _personActivateNewEmailMailService = personActivateNewEmailMailService;
        _personReadWriteDataService = personReadWriteDataService;
        _personValidator = personValidator;
        _passwordEncoder = passwordEncoder;
    }

    /**
     * Loads the affected person's profile and runs the lookup through
     * InvalidIdServiceException.check before use. It then asks the context to allow
     * PROFILE_MODIFY_ACCOUNT_SETTINGS on that profile. The person is returned only after that
     * check, so callers can reuse the loaded record.
     */
    @Nonnull
    private DBPerson authCheck( final PersonId affectedPerson, final AuthorizationCheckContext authCtx )
    {
        final ProfileItem profile =
                InvalidIdServiceException.check( _personService.getProfileItemByPersonId( affectedPerson ) );
        authCtx.check( profile, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );
        return profile.getPerson();
    }

    /**
     * Always targets the calling user's own id and adds a password confirmation on top of
     * authCheck. The plain password is matched against the stored hash through the encoder. A
     * mismatch throws WrongPasswordException before any settings are loaded or written.
     */
    @Nonnull
    private DBPerson ownAuthCheck( final String password, final AuthorizationCheckContextWithUserId authCtx )
    {
        final PersonId affectedPerson = authCtx.getUserId();
        final DBPerson personById = authCheck( affectedPerson, authCtx );
        if ( !_passwordEncoder.matches( password, personById.getPasswordHash() ) )
        {
            throw new WrongPasswordException();
        }
        return personById;
    }

    @Override
    public void updateOwnEmailAddress( final String newEmail, final String password,
            final AuthorizationCheckContextWithUserId authCtx ) throws ValidatableException
    {
        // Authorization and the password check come first, so nothing is saved and no mail is sent
        // for a wrong password.
        final DBPerson person = ownAuthCheck( password, authCtx );
        final DBAccountSettings accountSettings =
                _personReadWriteDataService.getAccountSettingsByPersonId( person.getId() );
        // Only the newmail field of the settings is set before they go to the person service for
        // saving.
        accountSettings.setNewmail( newEmail );
        _personService.updateEmailOrPasswordInAccountSettings( accountSettings );
        // An activation mail is sent only for a non-blank address that differs from the current
        // one. The comparison is case-sensitive. Re-entering the current address, or a blank one,
        // saves the settings but sends nothing.
        if ( StringUtils.isNotBlank( newEmail ) && !newEmail.equals( person.getEmail() ) )
        {
            _personActivateNewEmailMailService.sendNewmailActivationEmail( newEmail, person, authCtx );
        }
    }

    @Override
    public void updateEmailAddressForDifferentUser( final PersonId affectedPerson, final String newEmail,
            final AuthorizationCheckContext authCtx ) throws ValidatableException
    {
        // The returned person is not used here; the call serves only for its lookup and
        // authorization check.
        authCheck( affectedPerson, authCtx );
        // Settings are loaded twice. The validator compares the second load, which receives the
        // new address, against the first as the old state.
        final DBAccountSettings oldSettings =
                _personReadWriteDataService.getAccountSettingsByPersonId( affectedPerson );
        final DBAccountSettings accountSettings =
                _personReadWriteDataService.getAccountSettingsByPersonId( affectedPerson );
        accountSettings.setNewmail( newEmail );
        final ImmutableListMultimap<String, ValidationError> validationErrors =
                _personValidator.validate( accountSettings, oldSettings );
        // Any validation error aborts with a ValidatableException carrying the whole error
        // multimap, so setNewEmail runs only when validation passes.
        if ( !validationErrors.isEmpty() )
        {
            throw new ValidatableException( validationErrors );
        }
        // The address is applied directly through setNewEmail. No activation mail is sent on this
        // path.
        _personService.setNewEmail( affectedPerson, newEmail );
    }

    @Override
    public void updateOwnPassword( final String newPassword, final String oldPassword,
            final AuthorizationCheckContextWithUserId authCtx ) throws ValidatableException
    {
        // The old password does two jobs: it authorizes the call through ownAuthCheck, and it is
        // put into the settings next to the new one before saving.
        final DBPerson person = ownAuthCheck( oldPassword, authCtx );
        final DBAccountSettings accountSettings =
                _personReadWriteDataService.getAccountSettingsByPersonId( person.getId() );
        accountSettings.setOldPassword( oldPassword );
        accountSettings.setNewPassword( newPassword );
        _personService.updateEmailOrPasswordInAccountSettings( accountSettings );
    }

    @Override
    public void updatePasswordForDifferentUser( final PersonId affectedPerson, final String newPassword,
            final AuthorizationCheckContext authCtx ) throws ValidatableException
    {
        // No current password is asked for here. Only the authorization check guards setting a
        // password for another person, and only newPassword is put into the settings.
        authCheck( affectedPerson, authCtx );
        final DBAccountSettings accountSettings =
                _personReadWriteDataService.getAccountSettingsByPersonId( affectedPerson );
        accountSettings.setNewPassword( newPassword );
        _personService.updateEmailOrPasswordInAccountSettings( accountSettings );
    }
}
