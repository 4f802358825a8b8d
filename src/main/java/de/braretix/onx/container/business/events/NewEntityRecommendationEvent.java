package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Event that gets send if a person recommends a certain entity
 * to another person.
 * 
 *
 */
public class NewEntityRecommendationEvent implements ServerEvent{

	/**
	 * Recommender and receiver are both PersonId, so swapping the first two arguments still
	 * compiles.
	 */
	private final PersonId _recommenderId;
	private final PersonId _receiverId;
	private final EntityId _entityId;
	private final String _recommendationMessage; 
	
	
	/**
	 * Each event names a single receiver, so recommending to several persons takes one event per
	 * person.
	 */
	public NewEntityRecommendationEvent(@Nonnull final PersonId recommenderId, 
			@Nonnull final PersonId receiverId, @Nonnull final EntityId entityId,
			@Nonnull final String recommendationMessage) {
		_recommenderId = recommenderId;
		_receiverId = receiverId;
		_entityId = entityId;
		_recommendationMessage = recommendationMessage;
	}

	/**
	 * 
	 * @return the recommender
	 */
	@Nonnull
	public PersonId getRecommenderId() {
		return _recommenderId;
	}

	/**
	 * 
	 * @return the person who receives the recommendation
	 */
	@Nonnull
	public PersonId getReceiverId() {
		return _receiverId;
	}

	/**
	 * 
	 * @return the ID of the entity which is recommended
	 */
	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}
	
	/**
	 * 
	 * @return a personal message of the recommender
	 */
	@Nonnull
	public String getRecommendationMessage()
	{
		return _recommendationMessage;
	}
}
