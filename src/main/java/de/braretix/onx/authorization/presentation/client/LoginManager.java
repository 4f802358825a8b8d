package de.braretix.onx.authorization.presentation.client;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * Client side login state.
 */
public interface LoginManager {

    /**
     * Answer of {@link LoginManager#isLoggedIn(LoginCallback)}.
     */
    interface LoginCallback {

        /**
         * The user is logged in as the given person.
         */
        void isLoggedIn(PersonId personId);

        void isNotLoggedIn();
    }

    /**
     * Finds out whether the user is logged in, asking the server if the state is not known yet.
     */
    void isLoggedIn(LoginCallback cb);
}
