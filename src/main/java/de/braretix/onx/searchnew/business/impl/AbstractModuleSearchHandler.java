/*
 * Base for search handlers bound to one component type. canHandle accepts only that type.
 * loadParents keeps the results of that type, takes the nearest entity parent of each and fetches
 * their entity infos in one service call. getIdOfNextEntityParent reads a result's direct parent
 * ids in order and picks the first one that parses to an EntityId.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public abstract class AbstractModuleSearchHandler<I extends SearchableId> extends AbstractSearchHandler<I, ComponentType> {

	protected final EntityService _entityService;

	private final ComponentType _componentType;

	@ParametersAreNonnullByDefault
	protected AbstractModuleSearchHandler(ComponentType componentType, EntityService entityService) {
		super();
		this._componentType = componentType;
		this._entityService = entityService;
	}

	@CheckForNull
	protected static EntityId getIdOfNextEntityParent(@Nonnull CommonSearchResultModel searchResult) {
		Iterable<String> directParentIds = searchResult.getDirectParentIds();
		if (!CollectionUtil.isEmpty(directParentIds)) {
			// Parent ids are parsed in order and the first EntityId wins; for example, with direct
			// parents [item X, entity A, entity B] the result is entity A. If none parses to an
			// entity, orNull yields null.
			return FluentIterable.from(directParentIds).transform(ItemId::parse).filter(EntityId.class).first()
					.orNull();
		}
		return null;
	}

	@Nonnull
	protected Map<EntityId, EntityInfo> loadParents(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
			@Nonnull AuthorizationCheckContextWithLocale authorizationContext) {
		// A set, so many results under the same entity cause only one lookup for it.
		Set<EntityId> parentIds = Sets.newHashSet();
		for (CommonSearchResultModel sr : searchResultList) {
			// Uses the String overload, so a result whose type name does not resolve to this
			// component type is skipped.
			if (canHandle(sr.getType())) {
				EntityId parentId = getIdOfNextEntityParent(sr);
				if (parentId != null) {
					parentIds.add(parentId);
				}
			}
		}
		// The entity service is called only when at least one parent id was found; otherwise an
		// empty immutable map is returned.
		if (!parentIds.isEmpty()) {
			return this._entityService.getInfoMapByIds(parentIds, authorizationContext);
		}
		return ImmutableMap.<EntityId, EntityInfo>of();
	}

	@Override
	protected boolean canHandle(Type type) {
		return this._componentType.equals(type);
	}

	/**
	 * Returns the component type
	 *
	 * @return component type
	 */
	@Nonnull
	public ComponentType getComponentType() {
		return this._componentType;
	}


}
