/*
 * Computes the text an item is sorted by when sorting by name, and adds it to the name-sort field
 * of the search document. Each `visit` override returns the value for one item kind: entity name,
 * person name, or workstream title or text start. `visitDefault` returns an empty string for every
 * other kind, and `set` writes the value into the document. Callers use the shared `INSTANCE`,
 * because the constructor is private.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import org.apache.commons.lang.StringUtils;

/**
 * Gets the value the item is sorted by name.
 */
final class NameSortLoader extends AbstractItemBasedSolrDataLoader<String>
{
	static final NameSortLoader INSTANCE = new NameSortLoader();

	private NameSortLoader()
	{
		// hide
	}

	@Override
	protected String visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem item)
	{
		return item.getEntity().getName();
	}

	@Override
	protected String visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem item)
	{
		final DBPerson person = item.getPerson();
		// Last name comes first, separated by one space, so last name X and first name Y give "X
		// Y".
		return person.getLastName() + " " + person.getFirstName();
	}

	@Override
	protected String visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final WorkstreamItem item)
	{
		final String text = item.getMessage().getAttribute("text");
		final String title = item.getMessage().getAttribute("title");
		// without a title the beginning of the text is used
		return Strings.nullToEmpty(Strings.isNullOrEmpty(title) ? StringUtils.substring(text, 0, 15) : title);
	}

	@Override
	protected String visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		// Unsupported items still get a value, an empty string rather than null.
		return "";
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final String value)
	{
		doc.addField(CommonSearchFields.NAME_SORT, value);
	}
}
