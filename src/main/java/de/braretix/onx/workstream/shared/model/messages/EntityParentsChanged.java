/*
 * Workstream message stating that an entity's parents changed, carrying the entity's name, its
 * type and the set of new parent ids. A new message is built from the author id, the entity id as
 * origin, and the current time. A stored one is rebuilt from a DBWorkstreamMessage with its author
 * teaser and permitted actions. The new parent set is held as given and returned unchanged by
 * getNewParents. It is the one message whose accept calls the plain visit overload rather than a
 * visitX method.
 */
package de.braretix.onx.workstream.shared.model.messages;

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

public class EntityParentsChanged extends AbstractActivityWorkstreamMessage<EntityId> {

    /**
     * Public attribute key for the new parent ids; nothing in this class reads or writes it.
     */
    public static final String NEW_PARENT_IDS_KEY = "new_parent_ids";
    private static final long serialVersionUID = 1L;

    private final EntityType _entityType;
    private final String _entityName;
    /**
     * An ImmutableSet, so callers of getNewParents cannot change it; the constructors accept an
     * empty set without a check.
     */
    private final ImmutableSet<EntityId> _newParents;

    public EntityParentsChanged(@Nonnull PersonId authorId, @Nonnull EntityId originId, @Nonnull String entityName,
                                @Nonnull EntityType entityType, @Nonnull ImmutableSet<EntityId> newParents) {
        super(authorId, originId, new Date());
        _entityName = entityName;
        _entityType = entityType;
        _newParents = newParents;
    }

    public EntityParentsChanged(@Nonnull DBWorkstreamMessage m,
                                @Nonnull PersonTeaserModel author,
                                @Nonnull ImmutableSet<Action> may,
                                @Nonnull String entityName,
                                @Nonnull EntityType entityType,
                                @Nonnull ImmutableSet<EntityId> newParents) {
        super(m, author, may);
        _entityName = entityName;
        _entityType = entityType;
        _newParents = newParents;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public <T> T accept(MessageVisitor<T> v) {
        // Overload resolution picks visit(EntityParentsChanged) at compile time, because this has
        // that static type here.
        return v.visit(this);
    }

    @Override
    public WorkstreamMessageType getType() {
        return WorkstreamMessageType.ENTITY_PARENTS_CHANGED;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public ImmutableSet<EntityId> getNewParents() {
        return _newParents;
    }

    @Override
    public String toString() {
        // superToString supplies a helper that already holds the inherited state; this appends its
        // own three fields and renders the text once.
        return superToString().add("entityType", _entityType)
                .add("entityName", _entityName)
                .add("newParents", _newParents).toString();
    }
}
