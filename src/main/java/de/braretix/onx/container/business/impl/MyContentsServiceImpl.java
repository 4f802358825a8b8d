/*
 * Builds a user's subscribed-content teasers, capped by the teaser count from Settings and
 * filtered by which entity types EntityConfigService reports as activated. getMyContents queries
 * each activated type separately and groups the results by type. getMySubscribedPages fills one
 * list with the root type first and the other activated types after it. getSubscriptionsByTypes
 * skips the activation filter. All reads go through MyContentsReadDataService.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.MyContentsService;
import de.braretix.onx.container.business.MyContentsReadDataService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MyContentsServiceImpl implements MyContentsService {
	private final Settings _settings;

	private final EntityConfigService _entityConfigService;

	private final MyContentsReadDataService _readDataService;

	@Autowired
	public MyContentsServiceImpl(
			final Settings settings,
			final EntityConfigService entityConfigService,
			final SearchConfigurationProvider searchConfigurationProvider,
			final MyContentsReadDataService readDataService ) {

		_settings = settings;
		_entityConfigService = entityConfigService;
		_readDataService = readDataService;
	}

	/**
	 * Each activated type gets its own call with the full teaser count, so types don't compete for
	 * slots. With a count of 5 and types A and B activated, up to 5 of each come back, keyed by
	 * getType. An empty input set returns an empty multimap before Settings is read.
	 */
	@Override
	public ImmutableListMultimap< EntityType, MyContentEntity > getMyContents(
			final Set< EntityType > entityTypes, final SearchAuthorizationCheckContext authContext ) {

		final PersonId userId = authContext.getUserId( );
		if ( entityTypes.isEmpty( ) ) {
			return ImmutableListMultimap.of( );
		}

		final int fetchCount = _settings.getMyContentTeaserCount( );

		return FluentIterable.from( entityTypes )
				.filter( _entityConfigService.entityTypeActivated( ) )
				.transformAndConcat( new NullPermeableFunction< EntityType, Iterable< MyContentEntity > >( ) {
					@Override
					protected Iterable< MyContentEntity > applySafe( final EntityType type ) {
						return getMyContentsFromDataService(
								userId,
								fetchCount,
								ImmutableSet.of( type ) );
					}
					} )
				.filter( Predicates.notNull( ) )
				.index( MyContentEntity::getType );
	}

	/**
	 * One list capped by the teaser count: the root type is queried first, then all other
	 * activated types share the remaining slots in a single call.
	 */
	@Override
	public ImmutableList< MyContentEntity > getMySubscribedPages(
			final EntityType rootEntityType,
			final AuthorizationContextWithUserId authContext ) {

		final PersonId userId = authContext.getUserId( );
		final ImmutableSet< EntityType > rootEntityTypes = ImmutableSet.of( rootEntityType );
		final int maxCount = _settings.getMyContentTeaserCount( );
		final ImmutableSet< EntityType > activatedEntityTypes =
				_entityConfigService.getOrderedActivatedEntityTypes( );

		final ImmutableList< MyContentEntity > subscribedRootEntities;

		if ( activatedEntityTypes.contains( rootEntityType ) ) {
			subscribedRootEntities = getMyContentsFromDataService(
					userId,
					maxCount,
					rootEntityTypes );
		} else {
			subscribedRootEntities = ImmutableList.of( );
		}

		// Example: a count of 10 with 4 root entities leaves 6 for the rest. If the root query
		// returns 10 or more, the remainder is not positive and the helper returns an empty list
		// without a query.
		final int remainingCount = maxCount - subscribedRootEntities.size( );

		// Sets.difference is a view of the activated types minus the root type, and the helper
		// copies it into an ImmutableSet.
		final ImmutableList< MyContentEntity > subscribedOtherEntities = getMyContentsFromDataService(
				userId,
				remainingCount,
				Sets.difference( activatedEntityTypes, rootEntityTypes ) );

		return FluentIterable.from( subscribedRootEntities )
				.append( subscribedOtherEntities )
				.toList( );
	}

	/**
	 * An empty set or a non-positive count returns an empty list without a query.
	 */
	@Override
	public ImmutableList< MyContentEntity > getSubscriptionsByTypes(
			final Set< EntityType > entityTypes,
			final int teaserCount,
			final AuthorizationContext authContext ) {

		if ( entityTypes.isEmpty( ) || teaserCount <= 0 ) {
			return ImmutableList.of( );
		}

		return _readDataService.getSubscribedMyContent( authContext.getUserId( ),
				ImmutableSet.copyOf( entityTypes ),
				teaserCount );
	}

	/**
	 * A non-positive count or an empty type set returns an empty list instead of calling the data
	 * service.
	 */
	@Nonnull
	private ImmutableList< MyContentEntity > getMyContentsFromDataService(
			final PersonId subscriberId,
			final int teaserCount,
			final Set< EntityType > entityTypes ) {

		return teaserCount > 0
				&& !entityTypes.isEmpty( )
				? _readDataService.getSubscribedMyContent( subscriberId,
				ImmutableSet.copyOf( entityTypes ),
				teaserCount )
				: ImmutableList.of( );
	}
}
