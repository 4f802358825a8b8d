/*
 * Mutable serializable holder for one page of membership entries for child entities, together with
 * the child type, the current entity, and the offset and limit of the page. Callers fill it
 * through setters, and nothing here validates or derives a value.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ListAndCount;

import java.io.Serializable;

public class JoinChildEntityViewData implements Serializable {

    private static final long serialVersionUID = 7266488039986383266L;

    /**
     * Stays null until set; toString then prints null instead of a size.
     */
    private ListAndCount<EntityMembershipInfo> _entityMembershipInfos;
    private EntityType _childType;
    private EntityMembershipInfo _currentEntity;
    /**
     * Offset and limit are stored as given, with no range check, so zero or negative values pass
     * through unchanged.
     */
    private int _offset;
    private int _limit;

    public ListAndCount<EntityMembershipInfo> getEntityMembershipInfos() {
        return _entityMembershipInfos;
    }

    public void setEntityMembershipInfos(
            final ListAndCount<EntityMembershipInfo> entityMembershipInfos) {
        _entityMembershipInfos = entityMembershipInfos;
    }

    public EntityType getChildType() {
        return _childType;
    }

    public void setChildType(final EntityType childType) {
        _childType = childType;
    }

    public EntityMembershipInfo getCurrentEntity() {
        return _currentEntity;
    }

    public void setCurrentEntity(final EntityMembershipInfo currentEntity) {
        _currentEntity = currentEntity;
    }

    public int getOffset() {
        return _offset;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    public int getLimit() {
        return _limit;
    }

    public void setLimit(int limit) {
        _limit = limit;
    }

    @Override
    public String toString() {
        // Prints only the size of the membership list, keeping the output short even for large
        // pages.
        return MoreObjects.toStringHelper(this)
                .add("entityMembershipInfos",
                        _entityMembershipInfos == null ? null : _entityMembershipInfos
                                .size())
                .add("childType", _childType)
                .add("currentEntity", _currentEntity)
                .add("offset", _offset)
                .add("limit", _limit)
                .toString();
    }
}
