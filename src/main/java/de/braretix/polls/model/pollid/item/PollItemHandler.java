/*
 * Binds the generic item handler to PollId keys and PollItem values and adds no methods of its
 * own.
 */
package de.braretix.polls.model.pollid.item;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.polls.model.pollid.PollId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PollItemHandler extends ItemHandler<PollId, PollItem> {

}
