/*
 * Specializes the generic ItemHandler for ProfileId keys and ProfileItem items.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.person.shared.server.model.ProfileItem;

public interface ProfileItemHandler extends ItemHandler<ProfileId, ProfileItem>
{
}
