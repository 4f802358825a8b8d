/*
 * Base for search result badges that adds, on top of the teaser data, the list of fields where the
 * query matched and three dates copied from a CommonSearchResultModel. Dates pass through
 * Dates.clone both when they are set in setCommonFields and when they are read by the getters.
 * Subclasses add type-specific data and the visitor dispatch.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.TeaserBean;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractSearchResultBadgeModel<I extends SearchableId, T extends Type>
    extends TeaserBean<I, T>
    implements SearchResultBadgeModel<I, T>, HasExpirationDate {

  /**
   * Names for places where a match was found. ArticleSearchResultBadgeModel adds a content name.
   */
  public static final String FOUND_IN_TAGS = "tags";
  public static final String FOUND_IN_NAME = "name";

  private static final long serialVersionUID = 1L;

  @SuppressWarnings("TypeMayBeWeakened")
  private ArrayList<BadgeField> _foundInFields = new ArrayList<>();
  private Date _modifyDate;
  private Date _publicationDate;
  private Date _expirationDate;

  public AbstractSearchResultBadgeModel() {
    super();
  }

  @Override
  public void addFoundInField(final BadgeField foundInField) {
    _foundInFields.add(foundInField);
  }

  @Override
  public List<BadgeField> getFoundInFields() {
    // Returns the stored list itself, so changes made by the caller show up in the badge.
    return _foundInFields;
  }

  public void setFoundInFields(@Nonnull final ArrayList<BadgeField> foundInFields) {
    // Replaces the list by reference, so later addFoundInField calls append to the caller's list.
    _foundInFields = foundInFields;
  }

  @Override
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  @Override
  public Date getPublicationDate() {
    return Dates.clone(_publicationDate);
  }

  @Override
  public Date getExpirationDate() {
    return Dates.clone(_expirationDate);
  }

  public void setCommonFields(@Nonnull final CommonSearchResultModel searchResultModel) {
    // Only the three dates are taken from the common model. The found-in fields and the teaser
    // data are left unchanged.
    _modifyDate = Dates.clone(searchResultModel.getModifyDate());
    _publicationDate = Dates.clone(searchResultModel.getPublicationDate());
    _expirationDate = Dates.clone(searchResultModel.getExpirationDate());
  }

  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper()
      .add("foundInFields", _foundInFields)
      .add("modifyDate", _modifyDate)
      .add("publicationDate", _publicationDate)
      .add("expirationDate", _expirationDate);
  }
}
