/*
 * Read-only contract for a notification as seen by the business layer: identity, originator and
 * receiver, state, type, optional links to an entity and a subject item, two timestamps and a map
 * of string attributes keyed by NotificationAttribute. The three Function constants each extract a
 * single field so lists of notifications can be projected with Guava transforms. Each of them maps
 * a null notification to null instead of failing.
 */
package de.braretix.onx.notifications.business.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationStateType;
import de.braretix.onx.notifications.shared.model.NotificationType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IBaseNotification extends Identifiable<NotificationId> {
	/**
	 * A null element yields null rather than a NullPointerException, so a transformed list may
	 * contain null entries.
	 */
	static final Function<IBaseNotification, PersonId> GET_RECEIVER = new Function<IBaseNotification, PersonId>() {
		@Override
		public PersonId apply(IBaseNotification input) {
			return input == null ? null : input.getReceiverId();
		}
	};
	static final Function<IBaseNotification, NotificationType> GET_TYPE = new Function<IBaseNotification, NotificationType>() {
		@Override
		public NotificationType apply(IBaseNotification input) {
			return input == null ? null : input.getType();
		}
	};
	static final Function<IBaseNotification, PersonId> GET_ORIGINATOR_ID = new Function<IBaseNotification, PersonId>() {
		@Override
		public PersonId apply(IBaseNotification input) {
			return input != null ? input.getOriginatorId() : null;
		}
	};

	@Override
	@Nonnull
	NotificationId getId();

	@Nonnull
	PersonId getOriginatorId();

	@Nonnull
	PersonId getReceiverId();

	@Nonnull
	NotificationStateType getState();

	@Nonnull
	NotificationType getType();

	/**
	 * Subject item, entity id and entity type are optional and may each be null, unlike the other
	 * getters, which are annotated non-null.
	 */
	@CheckForNull
	ItemId getSubjectId();

	@CheckForNull
	EntityId getEntityId();

	@CheckForNull
	EntityType getEntityType();

	@Nonnull
	Date getCreateDate();

	@Nonnull
	Date getModifyDate();

	@Nonnull
	ImmutableMap<NotificationAttribute, String> getAttributes();
}
