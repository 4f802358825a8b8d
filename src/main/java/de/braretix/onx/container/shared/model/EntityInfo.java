/*
 * Defines the read side of an entity summary that joins the teaser, search-result, appointment and
 * member-workflow contracts and adds visibility, icon, slideshow image, app and tenant. Shared
 * constants let callers filter, sort and project collections of these entries: IS_VISIBLE reads
 * isVisible, NAME_COMPARATOR puts nulls first and invisible entries last, and the GET_ functions
 * read icon, type and id.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.searchnew.shared.model.SearchResultEntry;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Comparator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityInfo extends
    Teaser<EntityId, EntityType>,
    SearchResultEntry,
    Appointment,
    WithMemberWorkflow {

  Predicate<EntityInfo> IS_VISIBLE = new NullIsFalsePredicate<EntityInfo>() {

    @Override
    protected boolean applySafe(EntityInfo input) {
      return input.isVisible();
    }

  };

  /**
   * Ordering rules: the same reference compares equal, null sorts before non-null, a non-visible
   * entry sorts after any visible one, and two visible entries compare by name ignoring case, so
   * "alpha" comes before "Beta".
   */
  Comparator<EntityInfo> NAME_COMPARATOR = new Comparator<EntityInfo>() {

    @Override
    public int compare(EntityInfo o1, EntityInfo o2) {
      if (o1 == o2) {
        return 0;
      }
      // null is < not null
      if (o1 == null) {
        return -1;
      }
      if (o2 == null) {
        return 1;
      }
      // invisible are always last
      if (!o1.isVisible()) {
        // Two non-visible entries compare equal whatever their names, so a stable sort such as
        // Collections.sort keeps them in input order.
        return o2.isVisible() ? 1 : 0;
      }
      if (!o2.isVisible()) {
        return -1;
      }
      // Both names must be non-null here, or compareToIgnoreCase throws NullPointerException.
      return o1.getName().compareToIgnoreCase(o2.getName());
    }

  };

  Function<EntityInfo, String> GET_ICON = new NullPermeableFunction<EntityInfo, String>() {

    @Override
    protected String applySafe(EntityInfo input) {
      return input.getIcon();
    }

  };

  Function<EntityInfo, EntityType> GET_TYPE = new NullPermeableFunction<EntityInfo, EntityType>() {

    @Override
    protected EntityType applySafe(EntityInfo input) {
      return input.getType();
    }

  };

  Function<? super EntityInfo, EntityId> GET_ID = new NullPermeableFunction<EntityInfo, EntityId>() {

    @Override
    protected EntityId applySafe(EntityInfo input) {
      return input.getId();
    }

  };

  /**
   * If there should be a different image for the slideshow (for example a wide cover image),
   * it can be provided here
   */
  @CheckForNull
  String getSlideshowImage();

  /** icon name **/
  String getIcon();

  boolean isVisible();

  @Nonnull
  CoreApp getApp();

  @Nonnull
  TenantId getTenantId();

}
