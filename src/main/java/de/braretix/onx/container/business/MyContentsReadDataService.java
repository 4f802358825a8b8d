package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Nur für guice, nicht direkt verwenden -- dadurch sind Checks umgangen!
 */
@ParametersAreNonnullByDefault
public interface MyContentsReadDataService {

	/**
	 * lädt eigenen Content, in den man feedet, in absteigender Reihenfolge
	 */
	@Nonnull
	public ImmutableList<MyContentEntity> getSubscribedMyContent(PersonId personId,
			ImmutableSet<EntityType> subscribedEntityTypes, int limit);

}
