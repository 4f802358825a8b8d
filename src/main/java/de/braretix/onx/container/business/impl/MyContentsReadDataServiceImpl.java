/*
 * Read-side service that fetches a person's subscribed entities of the given types from
 * MyContentsDAO, passing the type set and fetch count straight through.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.MyContentsReadDataService;
import de.braretix.onx.container.integration.persistence.MyContentsDAO;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MyContentsReadDataServiceImpl implements MyContentsReadDataService {

	private final MyContentsDAO _dao;

	@Autowired
	public MyContentsReadDataServiceImpl( final MyContentsDAO dao ) {
		_dao = dao;
	}

	@Override
	public ImmutableList< MyContentEntity > getSubscribedMyContent(
			final PersonId personId,
			final ImmutableSet< EntityType > entityTypes,
			final int fetchCount ) {

		// ImmutableList.copyOf keeps the DAO's order and rejects null elements, so callers receive
		// exactly the DAO's ordering and limit handling.
		return ImmutableList.copyOf( _dao.getSubscribedEntitiesOrdered( personId, entityTypes, fetchCount ) );
	}
}
