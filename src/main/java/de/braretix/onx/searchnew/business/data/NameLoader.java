/*
 * Fills the `NAME` field with a display name. Entities use the entity name and profiles use the
 * person's full name. Workstream items use the message's title attribute, falling back to the
 * first 50 characters of its text attribute. Any other item gets an empty string.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import org.apache.commons.lang.StringUtils;

final class NameLoader extends AbstractItemBasedSolrDataLoader<String> {

	static final NameLoader INSTANCE = new NameLoader();

	private NameLoader() {
	}

	@Override
	protected String visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		return item.getEntity().getName();
	}

	@Override
	protected String visit(final SearchPreloadedData preloadedData, final ProfileItem item) {
		return item.getPerson().getFullName();
	}

	@Override
	protected String visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
		final String text = item.getMessage().getAttribute("text");
		final String title = item.getMessage().getAttribute("title");
		// An empty title counts as missing. With no title and a 120-character text, the first 50
		// characters are used, and a shorter text is returned whole. With both null,
		// `StringUtils.substring` yields null and `nullToEmpty` turns it into `""`.
		return Strings.nullToEmpty(Strings.isNullOrEmpty(title) ? StringUtils.substring(text, 0, 50) : title);
	}

	@Override
	protected String visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		// Item types without a name receive an empty string rather than null.
		return "";
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final String value) {
		doc.addField(CommonSearchFields.NAME, value);
	}
}
