/*
 * Immutable value holder for a notification. The copy constructor reads every getter of any
 * IBaseNotification and keeps the results. It clones both dates and copies the attribute map into
 * an ImmutableMap, so later changes to the source do not reach this instance. COPY and valueOf
 * wrap that constructor for Guava transformations and for nullable inputs. The date getters hand
 * out clones so callers cannot alter the stored dates.
 */
package de.braretix.onx.notifications.business.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationStateType;
import de.braretix.onx.notifications.shared.model.NotificationType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class BaseNotification implements IBaseNotification {
	@SuppressWarnings("deprecation")
	public static final Function<IBaseNotification, BaseNotification> COPY = new NullPermeableFunction<IBaseNotification, BaseNotification>() {
		@Override
		protected BaseNotification applySafe(IBaseNotification input) {
			return new BaseNotification(input);
		}
	};
	private final NotificationId _id;
	private final NotificationType _type;
	private final NotificationStateType _state;
	private final PersonId _originatorId;
	private final PersonId _receiverId;
	private final EntityId _entityId;
	private final EntityType _entityType;
	private final ItemId _subjectId;
	private final Date _createDate;
	private final Date _modifyDate;
	private final ImmutableMap<NotificationAttribute, String> _attributes;

	@ParametersAreNonnullByDefault
	public BaseNotification(IBaseNotification baseNotification) {
		_id = baseNotification.getId();
		_originatorId = baseNotification.getOriginatorId();
		_receiverId = baseNotification.getReceiverId();
		_state = baseNotification.getState();
		_type = baseNotification.getType();
		_entityId = baseNotification.getEntityId();
		_entityType = baseNotification.getEntityType();
		_subjectId = baseNotification.getSubjectId();
		// Cloned so that changing the source's Date object afterwards does not change this
		// notification.
		_createDate = Dates.clone(baseNotification.getCreateDate());
		_modifyDate = Dates.clone(baseNotification.getModifyDate());
		// ImmutableMap.copyOf throws NullPointerException on null keys or values, so a source with
		// such entries cannot be copied; if the source already hands out an ImmutableMap, Guava
		// may reuse it, which is harmless because it cannot change.
		_attributes = ImmutableMap.copyOf(baseNotification.getAttributes());
	}

	@CheckForNull
	public static BaseNotification valueOf(@Nullable IBaseNotification notification) {
		return notification == null ? null : new BaseNotification(notification);
	}

	@Override
	public NotificationId getId() {
		return _id;
	}

	@Override
	public PersonId getOriginatorId() {
		return _originatorId;
	}

	@Override
	public PersonId getReceiverId() {
		return _receiverId;
	}

	@Override
	public NotificationStateType getState() {
		return _state;
	}

	@Override
	public NotificationType getType() {
		return _type;
	}

	@Override
	public ItemId getSubjectId() {
		return _subjectId;
	}

	@Override
	public EntityId getEntityId() {
		return _entityId;
	}

	@Override
	public EntityType getEntityType() {
		return _entityType;
	}

	@Override
	public Date getCreateDate() {
		// Returns a fresh clone on every call, so modifying the returned Date leaves this
		// notification unchanged.
		return Dates.clone(_createDate);
	}

	@Override
	public Date getModifyDate() {
		return Dates.clone(_modifyDate);
	}

	@Override
	public ImmutableMap<NotificationAttribute, String> getAttributes() {
		// No copy is needed here because the map is immutable.
		return _attributes;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("type", _type)
				.add("state", _state)
				.add("orginator", _originatorId)
				.add("receiver", _receiverId)
				.add("subjectId", _subjectId)
				.add("entityId", _entityId)
				.add("createDate", _createDate)
				.add("modifyDate", _modifyDate)
				.add("attributes", _attributes)
				.toString();
	}
}
