package de.braretix.onx.wikieditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;

/**
 * Specialized handler for {@link WikiBackupId wiki backup}.
 */
public interface WikiBackupItemHandler
		extends ItemHandler<WikiBackupId, WikiBackupItem> {
}
