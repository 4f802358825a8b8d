package de.braretix.onx.container.presentation.client.ui;

import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The profile page of a person, shown by the React profile component. This client only links to
 * it: the token carries the person id and, optionally, the tab of the profile to open.
 */
@ParametersAreNonnullByDefault
public final class ReactProfileComponent {

    /**
     * Person id (long), then tab (string).
     */
    private static final String PARAM_TYPES = "LS";

    private static final Object[] DEFAULT_PARAMS = new Object[] { null, null };

    private ReactProfileComponent() {
    }

    @Nonnull
    public static String token(final PersonId personId) {
        return token(personId, null);
    }

    /**
     * @param tab the token of the profile tab to open, e.g. the one of HistoryToken.SETTINGS;
     *            null for the profile's start tab
     */
    @Nonnull
    public static String token(final PersonId personId, @Nullable final String tab) {
        return TokenUtilClient.createTokenWithDefaultParams(HistoryToken.PROFILE, PARAM_TYPES,
            new Object[] { personId, tab }, DEFAULT_PARAMS);
    }
}
