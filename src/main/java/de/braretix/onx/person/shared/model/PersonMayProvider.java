package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.action.Action;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Answers what the viewer may do with one person.
 */
@ParametersAreNonnullByDefault
public interface PersonMayProvider {

    boolean isAllowedTo(Action action);

    boolean mayChatWith();
}
