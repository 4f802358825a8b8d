/*
 * Works out who may see each indexed item and writes person ids, role names and item-dependent
 * role names into three Solr fields. For an item under an entity root, it reads the entity's
 * preloaded needed roles, splits them into item-dependent and static roles, and resolves the
 * persons holding the item-dependent ones. For a start page or profile root, the item itself goes
 * to an inner visitor, which gives roles only to profile items, read from preloaded person
 * visibilities. Non-root items, unsupported roots and every other item kind get empty
 * visibilities, and the loader registers no ids of its own for preloading.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.impl.RolesSearchServiceImpl;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nonnull;

final class VisibilitiesLoader extends AbstractRootBasedSolrDataLoader<SearchModelVisibilities> {

	/**
	 * Single shared instance, exposed as SolrDataLoader; the constructor is private.
	 */
	static final SolrDataLoader INSTANCE = new VisibilitiesLoader();

	private VisibilitiesLoader() {
		// nothing to do here
	}

	@Override
	protected SearchModelVisibilities visit(SearchPreloadedData preloadedData, EntityItem entityItem, Item<?> item) {

		// The root entity's id keys both the needed-roles map and the person lookup, and the item
		// itself is not read here, so every item under one entity gets the same visibilities.
		EntityId itemId = entityItem.getId();
		// An entity with no preloaded needed roles falls back to an empty multimap, so the role
		// lookups below never receive null.
		ImmutableMultimap<Action, Role> neededRoles = MoreObjects.firstNonNull(
				preloadedData._neededRolesForActions.get(itemId),
				ImmutableSetMultimap.<Action, Role>of());
		// Both role lookups below use the same action set, so item-dependent and static roles come
		// from one view of the needed roles.
		ImmutableSet<StaticRole> itemDependantRoles = RolesSearchServiceImpl
				.getItemDependantRoles(neededRoles, SearchDataServiceImpl.ENTITY_NEEDED_ROLES_ACTIONS);
		// LOGGED_IN on an entity is held by the members of its tenant, whose role the permission
		// service names as the searcher's roles do.
		String tenantRole = de.braretix.permission.client.model.Role.tenantRole(entityItem.getEntity().getTenantId().getId()).asString();
		// Static roles become name strings, and only LOGGED_IN is replaced by the tenant role
		// string while every other name passes through unchanged. Because the result is a set, a
		// tenant role that also appears among the names is stored once.
		ImmutableSet<String> staticRoles = AuthorityUtil.names(RolesSearchServiceImpl
				.getStaticRoles(neededRoles, SearchDataServiceImpl.ENTITY_NEEDED_ROLES_ACTIONS)).stream()
				.map(role -> StaticPredefinedRole.LOGGED_IN.getName().equals(role) ? tenantRole : role)
				.collect(ImmutableSet.toImmutableSet());

		SearchModelVisibilities visibilities = new SearchModelVisibilities();
		visibilities.setVisibilityIncludedItemDependantRoles(AuthorityUtil.names(itemDependantRoles));

		// Persons holding any of the item-dependent roles on this entity are resolved to numeric
		// ids from the preloaded data.
		ImmutableSet<Long> visibleForPersons = preloadedData
				.getPersonLongIdsForItemDependantRoles(itemId, itemDependantRoles);
		visibilities.setVisibleForRoles(staticRoles);
		visibilities.setVisibleForPersons(visibleForPersons);

		return visibilities;
	}

	@Override
	protected SearchModelVisibilities visit(SearchPreloadedData preloadedData, StartpageItem startPageItem,
			Item<?> item) {

		// Dispatches on the indexed item rather than on the start page root, so only the item's
		// own kind decides the result.
		return item.accept(new ProfileComponentVisibilitiesLoaderGlobalIdVisitor(preloadedData));
	}

	@Override
	protected SearchModelVisibilities visit(SearchPreloadedData preloadedData, ProfileItem profileItem, Item<?> item) {

		// Same dispatch as for start page roots: only a profile item gets roles, and any other
		// item kind under a profile gets empty visibilities.
		return item.accept(new ProfileComponentVisibilitiesLoaderGlobalIdVisitor(preloadedData));
	}

	@Override
	protected SearchModelVisibilities visitNonRootItem(SearchPreloadedData preloadedData, Item<?> nonRootItem,
			Item<?> item) {

		// Items that are not roots contribute empty visibilities here, yet set below still writes
		// all three fields for them.
		return new SearchModelVisibilities();
	}

	@Override
	protected SearchModelVisibilities visitUnsupportedRootItem(SearchPreloadedData preloadedData, Item<?> rootItem,
			Item<?> item) {

		return new SearchModelVisibilities();
	}

	/**
	 * Of all the searchable item kinds, only profile items get anything; each other visit,
	 * including the one for non-searchable items, returns a fresh empty SearchModelVisibilities.
	 */
	private static final class ProfileComponentVisibilitiesLoaderGlobalIdVisitor
			extends AbstractSearchableItemVisitor<SearchModelVisibilities> {

		private final SearchPreloadedData _preloadedData;

		private ProfileComponentVisibilitiesLoaderGlobalIdVisitor(@Nonnull SearchPreloadedData preloadedData) {
			this._preloadedData = preloadedData;
		}

		@Override
		public SearchModelVisibilities visit(EntityItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(ChatItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(DriveDocumentItem driveDocumentItem) {
			return new SearchModelVisibilities();
		}

		@Override
		protected SearchModelVisibilities visitNotSearchableItem(Item<?> item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(WorkstreamItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(ProfileItem item) {
			ProfileId profileId = item.getId();

			SearchModelVisibilities result = new SearchModelVisibilities();

			// Preloaded person visibilities are keyed by the profile id's string form. The result
			// carries only role strings, with no persons and no item-dependent roles.
			ImmutableSet<de.braretix.permission.client.model.Role> personVisibilities = this._preloadedData
					._personVisibilities
							.get(profileId.asString());
			result.setVisibleForRoles(
					personVisibilities.stream()
							.map(de.braretix.permission.client.model.Role::asString)
							.collect(ImmutableSet.toImmutableSet()));
			return result;
		}

		@Override
		public SearchModelVisibilities visit(WikiItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(ChapterItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(ArticleItem item) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(PollItem pollItem) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(NewsPostItem newsPostItem) {
			return new SearchModelVisibilities();
		}

		@Override
		public SearchModelVisibilities visit(NewsChannelItem newsChannelItem) {
			return new SearchModelVisibilities();
		}

	}


	@Override
	protected void set(JucoSolrInputDocument doc, SearchModelVisibilities visibilities) {
		// All three fields are added every time, even for visibilities built empty by the fallback
		// cases above.
		doc.addField(CommonSearchFields.VISIBLE_FOR_PERSONS, visibilities.getVisibleForPersons());
		doc.addField(CommonSearchFields.VISIBLE_FOR_ROLES, visibilities.getVisibleForRoles());
		doc.addField(CommonSearchFields.VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES,
				visibilities.getVisibilityIncludedItemDependantRoles());
	}

	@Override
	public void collectIds(SearchPreloadedDataIdCollector idsCollector, ItemsAndRootParents ids) {
		// do nothing
	}

}
