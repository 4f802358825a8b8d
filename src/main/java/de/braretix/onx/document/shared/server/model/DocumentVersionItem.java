/*
 * Wraps a stored DBDocumentVersion as a container item whose parent is the id of the document the
 * version belongs to, so a version sits beneath its document. The module type is DOCUMENT, as for
 * documents themselves, and accept dispatches to the visitor's visit overload for this class. The
 * factory and FROM_DBVERSION turn a null version into null instead of wrapping it.
 */
package de.braretix.onx.document.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.document.shared.model.db.DBDocumentVersion;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DocumentVersionItem implements Item<DocumentVersionId> {

	public static final Function<DBDocumentVersion, DocumentVersionItem> FROM_DBVERSION = new Function<DBDocumentVersion, DocumentVersionItem>() {
		@Override
		public DocumentVersionItem apply(DBDocumentVersion input) {
			return of(input);
		}
	};
	private final DBDocumentVersion _version;

	public DocumentVersionItem(@Nonnull DBDocumentVersion version) {
		_version = version;
	}

	@CheckForNull
	public static DocumentVersionItem of(@Nullable DBDocumentVersion version) {
		return version != null ? new DocumentVersionItem(version) : null;
	}

	@Nonnull
	public DBDocumentVersion getVersion() {
		return _version;
	}

	@Override
	public DocumentVersionId getId() {
		return _version.getId();
	}

	/**
	 * The return type is narrowed to DocumentId, the version's owning document, and the
	 * declaration promises it is non-null.
	 */
	@Override
	@Nonnull
	public DocumentId getParentId() {
		return _version.getDocumentId();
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
		return MoreObjects.toStringHelper(this).add("version", _version).toString();
	}

}
