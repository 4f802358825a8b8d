package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The order in which the teasers of child entities are listed (option CHILD_ENTITY_TEASER_SORT_ORDER).
 */
public enum ChildEntityTeaserSortType {

	/** The default order of the entity type, e.g. by start date for entities with a duration. */
	DEFAULT {
		@Override
		public <T> T accept(final Visitor<T> visitor) {
			return visitor.visitDefault();
		}
	},

	/** A random selection and order. */
	RANDOM {
		@Override
		public <T> T accept(final Visitor<T> visitor) {
			return visitor.visitRandom();
		}
	},

	/** Most recently active first. */
	SORT_BY_ACTIVITY {
		@Override
		public <T> T accept(final Visitor<T> visitor) {
			return visitor.visitSortByActivity();
		}
	},

	/** Most recently published first. */
	SORT_BY_PUBLICATION_DATE {
		@Override
		public <T> T accept(final Visitor<T> visitor) {
			return visitor.visitSortByPublicationDate();
		}
	};

	public interface Visitor<T> {

		T visitDefault();

		T visitRandom();

		T visitSortByActivity();

		T visitSortByPublicationDate();
	}

	public abstract <T> T accept(@Nonnull Visitor<T> visitor);
}
