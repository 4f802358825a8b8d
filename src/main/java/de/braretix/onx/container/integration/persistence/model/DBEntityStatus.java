/*
 * Holds one status that an entity of a given type can be in, with flags marking it as the default,
 * published or archived status, plus an icon type and a sort order. Two static functions convert
 * between this row and the shared EntityStatus model, so statuses can be handed out of and taken
 * back into the persistence layer. Identity rests on the status id alone, which equals and
 * hashCode both use.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityStatusImpl;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.HasEntityType;
import de.braretix.onx.container.shared.model.Identifiable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBEntityStatus implements Identifiable<EntityStatusId>, HasEntityType {

  public static final Function<DBEntityStatus, EntityStatus> TO_BUSINESS_STATUS = new Function<DBEntityStatus, EntityStatus>() {

    @Override
    public EntityStatus apply(final DBEntityStatus input) {
      // Builds the shared model by passing this row to the EntityStatusImpl constructor; a null
      // row maps to null.
      return (input != null) ? new EntityStatusImpl(input) : null;
    }
  };

  public static final Function<EntityStatus, DBEntityStatus> TO_DB_STATUS = new Function<EntityStatus, DBEntityStatus>() {

    @Override
    public DBEntityStatus apply(final EntityStatus input) {
      if (input == null) {
        return null;
      }

      // Only id, name, entity type and the three flags are copied; iconType and order are not set
      // here, so the result has a null icon type and order 0.
      final DBEntityStatus dbStatus = new DBEntityStatus();
      dbStatus.setId(input.getId());
      dbStatus.setStatusName(input.getName());
      dbStatus.setEntityType(input.getEntityType());

      dbStatus.setDefaultStatus(input.isDefault());
      dbStatus.setPublishedStatus(input.isPublished());
      dbStatus.setArchivedStatus(input.isArchived());

      return dbStatus;
    }
  };

  private EntityStatusId _id;

  private EntityType _entityType;

  private String _statusName;

  private String _iconType;

  private boolean _defaultStatus;

  private boolean _archivedStatus;

  private boolean _publishedStatus;

  private int _order;

  @Override
  @Nonnull
  public EntityStatusId getId() {
    return _id;
  }

  public void setId(final EntityStatusId id) {
    _id = id;
  }

  @Override
  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  public void setEntityType(final EntityType entityType) {
    _entityType = entityType;
  }

  @Nonnull
  public String getStatusName() {
    return _statusName;
  }

  public void setStatusName(final String statusName) {
    _statusName = statusName;
  }

  public String getIconType() {
    return _iconType;
  }

  public void setIconType(final String iconType) {
    _iconType = iconType;
  }

  public boolean isDefaultStatus() {
    return _defaultStatus;
  }

  public void setDefaultStatus(final boolean defaultStatus) {
    _defaultStatus = defaultStatus;
  }

  public boolean isArchivedStatus() {
    return _archivedStatus;
  }

  public void setArchivedStatus(final boolean archiveStatus) {
    _archivedStatus = archiveStatus;
  }

  public boolean isPublishedStatus() {
    return _publishedStatus;
  }

  public void setPublishedStatus(final boolean publishedStatus) {
    _publishedStatus = publishedStatus;
  }

  public int getOrder() {
    return _order;
  }

  public void setOrder(final int order) {
    _order = order;
  }

  @Override
  public boolean equals(final Object obj) {
    // Requires the exact same class rather than an instanceof match, so a subclass instance is
    // never equal to a plain DBEntityStatus even with the same id; two rows with null ids are
    // equal because Objects.equal treats two nulls as equal.
    return (this == obj) || ((obj != null) && this.getClass().equals(obj.getClass())
        && Objects.equal(_id, ((DBEntityStatus) obj)._id));
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since both use only the id; with a null id Guava's varargs
    // Objects.hashCode returns 31.
    return Objects.hashCode(_id);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("entityType", _entityType)
        .add("statusName", _statusName)
        .add("iconType", _iconType)
        .add("defaultStatus", _defaultStatus)
        .add("publishedStatus", _publishedStatus)
        .add("archivedStatus", _archivedStatus)
        .add("order", _order)
        .toString();
  }
}
