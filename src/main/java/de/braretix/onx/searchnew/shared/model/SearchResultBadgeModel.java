package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A search result of the internal search: a teaser of the found item plus the fields the search
 * text was found in and the item's dates.
 */
public interface SearchResultBadgeModel<I extends SearchableId, T extends Type>
    extends Teaser<I, T>, FederatedSearchResultEntry {

  void addFoundInField(@Nonnull BadgeField foundInField);

  @Nonnull
  List<BadgeField> getFoundInFields();

  @CheckForNull
  Date getModifyDate();

  @CheckForNull
  Date getPublicationDate();

  @CheckForNull
  <R> R visit(@Nonnull SearchResultBadgeVisitor<R> visitor);
}
