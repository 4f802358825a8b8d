/*
 * Maps each indexed item to a Type and writes that type's name into the Solr document's type
 * field. The visit overloads choose the type per item kind: an entity item reports its entity's
 * own type, while profile, workstream and drive document items each get one fixed type. Any other
 * item kind falls through to visitDefault and fails, so this loader only accepts the four kinds it
 * has overloads for.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.model.PersonType;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

final class TypeLoader extends AbstractItemBasedSolrDataLoader<Type> {

	/**
	 * Single shared instance; the constructor is private, so callers always use this one.
	 */
	static final TypeLoader INSTANCE = new TypeLoader();

	private TypeLoader() {
		// nothing to do here
	}

	@Override
	protected Type visit(SearchPreloadedData preloadedData, EntityItem item) {
		// Unlike the other kinds, the type here comes from the entity itself, so different entity
		// items can index different types.
		return item
				.getEntity()
				.getType();
	}

	@Override
	protected Type visit(SearchPreloadedData preloadedData, ProfileItem item) {
		return PersonType.PERSON;
	}

	@Override
	protected Type visit(SearchPreloadedData preloadedData, WorkstreamItem item) {
		return StaticComponentType.WORKSTREAM;
	}

	@Override
	protected Type visit(SearchPreloadedData preloadedData, DriveDocumentItem driveDocumentItem) {
		return ItemType.DRIVE_DOCUMENT;
	}



	@Override
	protected boolean indexDriveAllowed() {
		return true;
	}

	@Override
	protected Type visitDefault(SearchPreloadedData preloadedData, Item<?> item) {
		// Throws for any item kind without a dedicated overload above, so a new item kind indexed
		// through this loader needs its own visit method first.
		throw new UnsupportedOperationException("you have to define an implementation for " + item);
	}

	@Override
	protected void set(JucoSolrInputDocument doc, Type value) {
		// Stores the type's name() string rather than the type object, so searches on this field
		// must compare against that string.
		doc.addField(CommonSearchFields.TYPE, value.name());
	}

}
