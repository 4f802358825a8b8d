/*
 * Wraps a stored DBDocument so it can be handled as a container item. The id and parent id are
 * read straight from the wrapped document, the module type is always DOCUMENT, and accept hands
 * the item to the visitor's visit overload for this class. The static factory and the Guava
 * function both turn a null document into null, so they can be applied to lookups that may find
 * nothing.
 */
package de.braretix.onx.document.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.db.DBDocument;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DocumentItem implements Item<DocumentId> {

	public static final Function<DBDocument, DocumentItem> FROM_DBDOCUMENT = new Function<DBDocument, DocumentItem>() {
		@Override
		public DocumentItem apply(DBDocument input) {
			return of(input);
		}
	};
	private final DBDocument _document;

	/**
	 * Requires a non-null document; the factory of is the way in that tolerates null.
	 */
	public DocumentItem(@Nonnull DBDocument document) {
		_document = document;
	}

	@CheckForNull
	public static DocumentItem of(@Nullable DBDocument document) {
		return document != null ? new DocumentItem(document) : null;
	}

	@Nonnull
	public DBDocument getDocument() {
		return _document;
	}

	@Override
	public DocumentId getId() {
		return _document.getId();
	}

	@Override
	public GlobalId getParentId() {
		return _document.getParentId();
	}

	@Override
	public ComponentType getModuleType() {
		return StaticComponentType.DOCUMENT;
	}

	@Override
	public <T> T accept(ItemVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("document", _document).toString();
	}

}
