package de.braretix.onx.container.presentation.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A receiver of an entity recommendation: the person's teaser and whether the person may see the
 * recommended entity.
 */
public class EntityRecommendationPersonModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersonTeaserModel _personTeaserModel;
	private boolean _entityVisible;

	/**
	 * For GWT serialization.
	 */
	@Deprecated
	public EntityRecommendationPersonModel() {
	}

	public EntityRecommendationPersonModel(@Nonnull final PersonTeaserModel personTeaserModel,
			final boolean entityVisible) {
		_personTeaserModel = personTeaserModel;
		_entityVisible = entityVisible;
	}

	@Nonnull
	public PersonTeaserModel getPersonTeaserModel() {
		return _personTeaserModel;
	}

	/**
	 * @return true if the person is allowed to see the recommended entity
	 */
	public boolean isEntityVisible() {
		return _entityVisible;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("personTeaserModel", _personTeaserModel)
				.add("entityVisible", _entityVisible)
				.toString();
	}
}
