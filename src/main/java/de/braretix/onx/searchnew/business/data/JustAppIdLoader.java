/*
 * Tags each indexed item with the application it belongs to and stores the constant's name under
 * `JUST_APP_ID`. Entities, profiles and workstream items map to `CONNECT`, and drive documents map
 * to `DRIVE`. No other item type has a mapping, so such an item reaching `visitDefault` raises an
 * exception. A new indexed item type therefore needs its own `visit` override here.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

final class JustAppIdLoader extends AbstractItemBasedSolrDataLoader<JustSearchApp> {

	static final JustAppIdLoader INSTANCE = new JustAppIdLoader();

	private JustAppIdLoader() {
		// singleton
	}

	@Override
	protected JustSearchApp visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		return JustSearchApp.CONNECT;
	}

	@Override
	protected JustSearchApp visit(final SearchPreloadedData preloadedData, final ProfileItem item) {
		return JustSearchApp.CONNECT;
	}

	@Override
	protected JustSearchApp visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
		return JustSearchApp.CONNECT;
	}

	@Override
	protected JustSearchApp visit(final SearchPreloadedData preloadedData, final DriveDocumentItem driveDocumentItem) {
		// The only case that yields `DRIVE`. It sits alongside the `indexDriveAllowed` override,
		// which returns true.
		return JustSearchApp.DRIVE;
	}

	@Override
	protected boolean indexDriveAllowed() {
		return true;
	}

	@Override
	protected JustSearchApp visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		// Fails loudly rather than guessing an app. The message includes the item's `toString`.
		throw new UnsupportedOperationException("you have to define an implementation for " + item);
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final JustSearchApp value) {
		// The enum `name()` is stored, for example `"CONNECT"`, so renaming a constant changes the
		// indexed value.
		doc.addField(CommonSearchFields.JUST_APP_ID, value.name());
	}

}
