package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryManager;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The edit page of an entity. It is shown by the JavaScript entity app, which renders its tabs
 * into the entity page; this client builds the links to it.
 */
@ParametersAreNonnullByDefault
public final class EntityEditHandler {

    /**
     * Entity id (long), app (string), edit tab (string).
     */
    private static final String PARAM_TYPES = "LSS";

    private static final Object[] DEFAULT_PARAMS = new Object[] { null, null, null };

    private EntityEditHandler() {
    }

    /**
     * The token of the edit tab of the entity, in the app the entity belongs to. The history
     * manager has no handler of its own for the edit page, so the token is built here with the
     * page's parameter types.
     */
    @Nonnull
    public static String token(final HistoryManager historyManager, final EntityId entityId, final CoreApp app,
            final EditEntityHistoryTokenTabName tab) {
        return TokenUtilClient.createTokenWithDefaultParams(HistoryToken.CONFIG_ENTITY, PARAM_TYPES,
            new Object[] { entityId, app.getSimpleName(), tab.name() }, DEFAULT_PARAMS);
    }
}
