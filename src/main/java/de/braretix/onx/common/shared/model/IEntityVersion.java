/*
 * Defines what an entity version exposes: its id, owning entity and author, three version numbers,
 * optional messages, status, version and target types, and several optional dates. The three
 * constant functions extract the id, author id or entity id and return null for null input, so
 * they can run over lists that contain nulls. EntityVersionClientModel reads every getter except
 * getModificationDate and getVersionString when it builds its client snapshot.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.Identifiable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IEntityVersion extends Identifiable<EntityVersionId> {

		Function<IEntityVersion, EntityVersionId> GET_ID = new Function<IEntityVersion, EntityVersionId>() {
			@Override
			public EntityVersionId apply(@Nullable IEntityVersion input) {
				return input != null ? input.getId() : null;
			}
		};

		Function<IEntityVersion, PersonId> TO_AUTHOR_ID = new Function<IEntityVersion, PersonId>() {
			@Override
			public PersonId apply(@Nullable IEntityVersion input) {
				return input != null ? input.getAuthorId() : null;
			}
		};

		Function<IEntityVersion, EntityId> GET_ENTITY_ID = new Function<IEntityVersion, EntityId>() {
			@Override
			public EntityId apply(@Nullable IEntityVersion input) {
				return input != null ? input.getEntityId() : null;
			}
		};

		@Override
		@Nonnull
		EntityVersionId getId();

		@Nonnull
		EntityId getEntityId();

		@Nonnull
		PersonId getAuthorId();

		int getMajorVersion();

		int getMinorVersion();

		int getDraftVersion();

		@CheckForNull
		String getChangeMessage();

		@CheckForNull
		String getCommentForReviewers();

		@CheckForNull
		String getDeclineMessage();

		@Nonnull
		EntityStatus getStatus();

		@Nonnull
		EntityVersionType getVersionType();

		@CheckForNull
		EntityVersionType getTargetType();

		@CheckForNull
		DateWithoutTimezone getReleaseDate();

		@CheckForNull
		DateWithoutTimezone getExpirationDate();

		@CheckForNull
		DateWithoutTimezone getModificationDate();

		/**
		 * The client model does not copy this value but rebuilds it from the three numbers as
		 * major.minor.draft.
		 */
		@Nonnull
		String getVersionString();

		@CheckForNull
		DateWithoutTimezone getCreationDate();
	}
