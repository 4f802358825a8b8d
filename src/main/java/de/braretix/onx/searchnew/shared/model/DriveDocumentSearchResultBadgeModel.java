/*
 * Badge for a drive document found by the internal search, adding the document kind, MIME type,
 * file size and containing item to the common badge model. The kind is fixed at construction,
 * while the other three are optional and filled through setters. Badge visitors reach it through
 * visitDriveDocument and federated-entry visitors through visitSearchResultBadgeModel.
 * toStringHelper appends these four fields to the superclass helper.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Search result badge of a drive document: a file, a folder or a share.
 */
public class DriveDocumentSearchResultBadgeModel extends AbstractSearchResultBadgeModel<DriveDocumentId, ItemType> {

  /**
   * The kinds of drive documents; the index stores the constant name in "drive_document_type".
   */
  public enum DocumentType {
    FILE, FOLDER, SHARE
  }

  private static final long serialVersionUID = 1L;

  /**
   * Set only by the constructor taking a DocumentType; the no-argument constructor leaves it null.
   */
  private DocumentType _documentType;
  private String _mimeType;
  /**
   * Boxed Long so that null can stand for an unknown size.
   */
  private Long _fileSize;
  private ParentItemInfo _parentItemInfo;

  /** for serialization. */
  @Deprecated
  public DriveDocumentSearchResultBadgeModel() {
    super();
  }

  public DriveDocumentSearchResultBadgeModel(@Nonnull final DocumentType documentType) {
    super();
    _documentType = documentType;
  }

  @Override
  public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitDriveDocument(this);
  }

  /**
   * Routes federated visitors to the generic badge method, so they handle this like any other
   * internal search badge.
   */
  @Override
  public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }

  @Nonnull
  public DocumentType getDocumentType() {
    return _documentType;
  }

  @CheckForNull
  public String getMimeType() {
    return _mimeType;
  }

  public void setMimeType(@Nullable final String mimeType) {
    _mimeType = mimeType;
  }

  @CheckForNull
  public Long getFileSize() {
    return _fileSize;
  }

  public void setFileSize(@Nullable final Long fileSize) {
    _fileSize = fileSize;
  }

  /**
   * The item containing this document, null if unknown.
   */
  @CheckForNull
  public ParentItemInfo getParentItemInfo() {
    return _parentItemInfo;
  }

  public void setParentItemInfo(@Nullable final ParentItemInfo parentItemInfo) {
    _parentItemInfo = parentItemInfo;
  }

  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper()
      .add("documentType", _documentType)
      .add("mimeType", _mimeType)
      .add("fileSize", _fileSize)
      .add("parentItemInfo", _parentItemInfo);
  }
}
