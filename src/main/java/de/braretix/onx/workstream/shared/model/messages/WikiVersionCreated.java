/*
 * Builds the workstream message that reports a new wiki version, with the origin typed as an
 * EntityId. The short constructor stamps a new message with the current time and keeps only the
 * version number. The long constructor wraps a stored DBWorkstreamMessage and also records the
 * entity's type and name, which the caller supplies. accept sends visitors to
 * visitWikiVersionCreated.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class WikiVersionCreated extends AbstractActivityWorkstreamMessage<EntityId> {

  private static final long serialVersionUID = 1L;

  private EntityType _entityType;

  private String _entityName;

  /**
   * The version number is a primitive int, so it is always set, unlike the type and name fields
   * above it.
   */
  private final int _version;

  /**
   * Leaves _entityType and _entityName null, and nothing in this class can set them afterwards.
   */
  public WikiVersionCreated(
      final PersonId authorId, final EntityId originId, final int version) {
    super(authorId, originId, new Date());
    _version = version;
  }

  /**
   * The entity type and name are passed in, not read from the stored message. The version likewise
   * comes from the caller.
   */
  public WikiVersionCreated(
      @Nonnull final DBWorkstreamMessage message,
      @Nonnull final PersonTeaserModel author,
      @Nonnull final ImmutableSet<Action> may,
      final EntityType entityType,
      final String entityName,
      final int version) {
    super(message, author, may);
    _entityType = entityType;
    _entityName = entityName;
    _version = version;
  }

  @Override
  public <T> T accept(final MessageVisitor<T> visitor) {
    return visitor.visitWikiVersionCreated(this);
  }

  @Override
  public WorkstreamMessageType getType() {
    return WorkstreamMessageType.WIKI_VERSION_CREATED;
  }

  public EntityType getEntityType() {
    return _entityType;
  }

  public String getEntityName() {
    return _entityName;
  }

  /**
   * Returns the number given to whichever constructor built this object, with no range check, so
   * zero or negative values pass through.
   */
  public int getVersion() {
    return _version;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("entityType", _entityType)
        .add("entityName", _entityName)
        .add("version", _version)
        .toString();
  }
}
