/*
 * Workstream message stating that a version of an entity was published, holding the version model
 * together with the entity's type and name and a version string. When restored from a stored
 * message, the version string comes from the VERSION_KEY attribute, with the version model's own
 * string as the default. A new message takes the string straight from the model and is dated now.
 * The change message, the version id and the entity id are not stored separately; the getters read
 * them from the version model each time.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * An EntityVersion was published for a DBEntity
 *
 */
public class EntityVersionPublished extends AbstractActivityWorkstreamMessage<EntityId> {
    /**
     * CHANGE_MESSAGE_KEY and VERSION_ID_KEY are public attribute names that no code in this class
     * reads.
     */
    public static final String CHANGE_MESSAGE_KEY = "CHANGE_MESSAGE_KEY";
    /**
     * Version string stored with the message; preferred over the one of the version model.
     */
    public static final String VERSION_KEY = "VERSION_KEY";
    public static final String VERSION_ID_KEY = "VERSION_ID_KEY";
    private static final long serialVersionUID = 2L;

    private final EntityType _entityType;
    private final String _entityName;

    /**
     * Kept as a reference; getChangeMessage, getVersionId and getEntityId all delegate to it.
     */
    private final EntityVersionClientModel _version;
    @Nonnull
    private final String _versionString;

    public EntityVersionPublished(@Nonnull EntityVersionClientModel version,
                                  @Nonnull DBEntity entity,
                                  @Nonnull DBWorkstreamMessage msg,
                                  @Nonnull PersonTeaserModel author,
                                  @Nonnull ImmutableSet<Action> may) {
        super(msg, author, may);
        _entityType = entity.getType();
        _entityName = entity.getName();
        _version = version;
        // The second argument is the fallback when the message has no VERSION_KEY attribute. For
        // example, a stored "2.1" wins over a model string of "2.2", and without the attribute the
        // result is "2.2".
        _versionString = msg.getAttribute(VERSION_KEY, version.getVersionString());
    }

    public EntityVersionPublished(@Nonnull EntityVersionClientModel version,
                                  @Nonnull DBEntity entity,
                                  @Nonnull PersonId authorId) {
        // The origin id comes from the entity, while getEntityId later reads the id from the
        // version model instead.
        super(authorId, entity.getId(), new Date());
        _version = version;
        _versionString = version.getVersionString();
        _entityType = entity.getType();
        _entityName = entity.getName();
    }

    @Override
    public <T> T accept(MessageVisitor<T> v) {
        return v.visitEntityVersionPublished(this);
    }

    @Override
    public WorkstreamMessageType getType() {
        return WorkstreamMessageType.ENTITY_VERSION_PUBLISHED;
    }

    @Nonnull
    public String getChangeMessage() {
        final String changeMessage = _version.getChangeMessage();
        // A missing change message becomes the empty string, which keeps the @Nonnull promise of
        // this getter.
        if (changeMessage == null) {
            return "";
        }
        return changeMessage;
    }

    @Nonnull
    public String getVersionString() {
        return _versionString;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public EntityVersionId getVersionId() {
        return _version.getId();
    }

    @Nonnull
    public EntityId getEntityId() {
        return _version.getEntityId();
    }

    @Nonnull
    public EntityVersionClientModel getVersion() {
        return _version;
    }

    @Override
    public String toString() {
        // The version string and the inherited fields are left out of the text.
        return MoreObjects.toStringHelper(this).add("version", _version).add("entityType", _entityType)
                .add("entityName", _entityName).toString();
    }
}
