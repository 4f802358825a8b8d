/*
 * Stores and looks up drive document items, which are kept apart by publicity. One call applies a
 * batch of upserts and deletions, both keyed by publicity and id. Lookups either target a single
 * publicity or search across both, and return maps keyed by document id.
 */
package de.braretix.onx.drive.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveDocumentItemService {

	void storeItems(Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate,
			SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete);

	@Nonnull
	ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity publicity, Set<DriveDocumentId> ids);

	@Nonnull
	ImmutableMap<DriveDocumentId, DriveDocumentItem> getAnyByIds(Set<DriveDocumentId> ids);
}
