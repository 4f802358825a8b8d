/*
 * Suggestion entry for a drive document, carrying its kind, MIME type, expiration and modification
 * dates, file size and parent item on top of the common suggest model. Only the kind is fixed by
 * the constructor; every other field is optional and set afterwards. The date setters and getters
 * pass values through Dates.clone in both directions, while the other fields are stored and
 * returned as given. Suggest visitors dispatch to visitDriveDocument.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Suggestion of a drive document: a file, a folder or a share.
 */
public class DriveDocumentSuggest extends SuggestModel<DriveDocumentId, ItemType> {

  private static final long serialVersionUID = 1L;

  /**
   * Uses the badge model's DocumentType enum, so suggestions and badges name the same kinds.
   */
  private DriveDocumentSearchResultBadgeModel.DocumentType _documentType;
  private String _mimeType;
  private Date _expirationDate;
  private Date _modifyDate;
  private Long _fileSize;
  /**
   * Holds the parent as an ItemId, whereas the badge model holds a ParentItemInfo.
   */
  private ItemId _parentId;

  /** for serialization. */
  @Deprecated
  public DriveDocumentSuggest() {
  }

  public DriveDocumentSuggest(@Nonnull final DriveDocumentSearchResultBadgeModel.DocumentType documentType) {
    _documentType = documentType;
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitDriveDocument(this);
  }

  @Nonnull
  public DriveDocumentSearchResultBadgeModel.DocumentType getDocumentType() {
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
  public Date getExpirationDate() {
    // Passes the stored date through Dates.clone before returning it, as the setter does on the
    // way in.
    return Dates.clone(_expirationDate);
  }

  public void setExpirationDate(@Nullable final Date expirationDate) {
    _expirationDate = Dates.clone(expirationDate);
  }

  @CheckForNull
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  public void setModifyDate(@Nullable final Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }

  @CheckForNull
  public Long getFileSize() {
    return _fileSize;
  }

  public void setFileSize(@Nullable final Long fileSize) {
    _fileSize = fileSize;
  }

  /**
   * The item containing this document (e.g. the folder), null if it has none.
   */
  @CheckForNull
  public ItemId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nullable final ItemId parentId) {
    _parentId = parentId;
  }

  /**
   * Adds the stored date fields directly, without the Dates.clone step the getters apply.
   */
  @Override
  protected MoreObjects.ToStringHelper toStringBuilder() {
    return super.toStringBuilder()
      .add("documentType", _documentType)
      .add("mimeType", _mimeType)
      .add("expirationDate", _expirationDate)
      .add("modifyDate", _modifyDate)
      .add("fileSize", _fileSize)
      .add("parentId", _parentId);
  }
}
