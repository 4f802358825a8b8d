/*
 * Reports the outcome of a registration: the new person's id and whether the account can log in
 * now, is inactive or is blocked. Both values are set only by the two-argument constructor, and
 * the getters just return them.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private PersonId _personId;

    private AccountStatus _accountStatus;

    public enum AccountStatus {
        READY_FOR_LOGIN,
        ACCOUNT_INACTIVE,
        ACCOUNT_BLOCKED;
    }

    @Deprecated
    public RegistrationResult() {
        super();
    }

    /**
     * ParametersAreNonnullByDefault makes both arguments nonnull by contract, which the Nonnull
     * getters rely on.
     */
    public RegistrationResult(PersonId personId,
            AccountStatus accountStatus) {
        super();
        _personId = personId;
        _accountStatus = accountStatus;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public AccountStatus getAccountStatus() {
        return _accountStatus;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId)
                .add("accountStatus", _accountStatus)
                .toString();
    }

}
