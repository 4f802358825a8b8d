/*
 * Specializes the generic ItemHandler for StartpageId keys and StartpageItem items.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.person.shared.server.model.StartpageItem;

public interface StartpageItemHandler extends ItemHandler<StartpageId, StartpageItem>
{

}
