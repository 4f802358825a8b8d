/*
 * Builds the breadcrumb trail for an item in two lists. The children list comes from walking the
 * item's parent chain upward through ItemService, with BreadcrumbVisitor prepending links per
 * visited item, so it reads from the top-most found item down to the requested one. When that walk
 * ends on an entity, a second visitor fills the parents list with entity paths: to the current
 * entity, then to the current layout entity, then to the root, each segment starting where the
 * previous one ended. Items the caller may not read still take a slot as a link without target.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.BreadcrumbLinkService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.EntityLink;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.business.BreadcrumbService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.BreadCrumbLink;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "breadcrumbService")
public class BreadcrumbServiceImpl implements BreadcrumbService {

	@Autowired
	private ItemService _itemService;
	
	@Autowired
	private I18nService _i18nService;
	
	@Autowired
	private EntityService _entityService;

	/**
	 * Supplies the flag deciding whether entity links are prefixed with their type name.
	 */
	@Autowired
	private Settings _settings;

	@Autowired
	private BreadcrumbLinkService _breadcrumbLinkService;

	@Override
	public BreadCrumbViewData breadcrumb(final GlobalId id, final EntityId currentEntityId,
		final EntityId currentLayoutEntityId, final AuthorizationCheckContextWithLocale authorizationContext) {

		final BreadCrumbViewData result = new BreadCrumbViewData();

		// crawl up the parent chain without invalid items.
		final LinkedList<BreadCrumbLink> childs = new LinkedList<>();
		// Resolved once per call and shared by both visitors, so every label uses the caller's
		// locale.
		final LocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(authorizationContext.getLocale());
		
		final BreadcrumbVisitor visitorChild = new BreadcrumbVisitor(childs,
			_settings.isDisplayEntityTypeInBreadCrumbs(), authorizationContext, localizedMessages);
		result.setChildren(childs);
		// Starts at id, so when even the first lookup fails the entity search below begins from id
		// itself.
		ItemId lastExistingId = id;
		ItemId currentId = id;
		// Walks upward until an item has no parent. Example: image A in album B in entity E gives
		// [E, Pictures, B, A], since each visit prepends and the album visit also prepends its
		// Pictures link.
		while (currentId != null) {
			try {
				final Item<?> item = _itemService.getByIdNonNull(currentId);
				item.accept(visitorChild);
				lastExistingId = currentId;
				// Updated only after a successful visit, so lastExistingId names the highest item
				// that loaded.
				currentId = item.getParentId();
			} catch (final InvalidIDException e) {
                //ID is not existing ---> breadcrumb is limited to all already found existing parents.				
				break;
			}
		}
		
		// Parents are searched only when the walk stopped on an entity; for any other item type no
		// parents list is set.
		if (lastExistingId instanceof EntityId) {
			EntityId nextEntityIdToSearch = (EntityId) lastExistingId;

			// append parents until root.
			final LinkedList<BreadCrumbLink> parents = new LinkedList<>();
			final BreadcrumbVisitor visitorParents = new BreadcrumbVisitor(parents,
				_settings.isDisplayEntityTypeInBreadCrumbs(), authorizationContext, localizedMessages);
			result.setParents(parents);
			// First segment, from the found entity to the entity the caller is in, skipped when
			// both are the same or when no route exists; on success the next search starts from
			// the current entity.
			if (currentEntityId != null && !currentEntityId.equals(nextEntityIdToSearch)) {
				final List<EntityId> path = _entityService.searchPathFromEntityToEntity(nextEntityIdToSearch,
					currentEntityId);
				if (path != null) {
					nextEntityIdToSearch = currentEntityId;
					// skipFirst is true because the path's first id is the entity the walk already
					// reached, which the children list already shows.
					addPathToBreadcrumb(visitorParents, path, true);
				}
			}
			// Second segment, toward the layout entity; it starts from whichever entity the first
			// segment reached.
			if (currentLayoutEntityId != null && !currentLayoutEntityId.equals(currentEntityId)) {
				List<EntityId> path = _entityService
					.searchPathFromEntityToEntity(nextEntityIdToSearch, currentLayoutEntityId);
				if (path != null) {
					nextEntityIdToSearch = currentLayoutEntityId;
					addPathToBreadcrumb(visitorParents, path, true);
				}
			}
			// now lookup the shortest path to the root.
			final List<EntityId> path = _entityService.searchShortestPathToRootEntity(nextEntityIdToSearch);
			// The root segment always runs. Since each visit prepends, the last id of every path
			// ends up nearest the front of the parents list.
			addPathToBreadcrumb(visitorParents, path, true);
			
		}
		return result;
	}

	
	/*
	 * adds the items of the path to the breadcrumb of the visitor, skipping ids that do not exist
	 * @param visitor - visitor that collects the breadcrumb links
	 * @param path - list of {@link EntityId} to add
	 * @param skipFirst - flag to hide the first {@link EntityId} in path that is already visited by visitor 
	 */
	private void addPathToBreadcrumb(@Nonnull final BreadcrumbVisitor visitor, @Nonnull final List<EntityId> path,
			boolean skipFirst) {
		
		// A null path, as when no route was found, adds nothing.
		if (path != null) {
			boolean first = true;
			for (final EntityId id : path) {
				// Only the first element is dropped, and only when skipFirst is set.
				if (first && skipFirst) {
					first = false;
					continue;
				}
				try {
					final Item<?> item = _itemService.getByIdNonNull(id);
					item.accept(visitor);
				} catch (final InvalidIDException e) {
					// Unlike the parent walk in breadcrumb, an unknown id here is skipped and the
					// remaining ids of the path are still added.
					continue;
				}
				
			}
		}
	}

	/**
	 * Visitor that prepends one or more links per item into the list it was given; callers in this
	 * class ignore the return value, so every visit returns the visitor itself.
	 */
	private class BreadcrumbVisitor extends ItemVisitor.DefaultItemVisitor<Object> {
		private final LinkedList<BreadCrumbLink> _breadcrumb;

		/**
		 * Decides whether entity links get their localized type name as prefix.
		 */
		private final boolean _showEntityType;

		private final AuthorizationCheckContextWithLocale _authorizationContext;
		private final LocalizedMessages _localizedMessages;

		public BreadcrumbVisitor(@Nonnull final LinkedList<BreadCrumbLink> breadcrumb, final boolean showEntityType,
			@Nonnull final AuthorizationCheckContextWithLocale authorizationContext, final LocalizedMessages localizedMessages) {
			_breadcrumb = breadcrumb;
			_authorizationContext = authorizationContext;
			_showEntityType = showEntityType;
			_localizedMessages = localizedMessages;
		}

		/**
		 * Item types without their own visit method add no link, but the parent walk still
		 * continues past them.
		 */
		@Override
		protected Object visitDefault(@Nonnull final Item<?> item) {
			// no breadcrumb for this item.
			return this;
		}

		@Override
		public Object visit(@Nonnull final AlbumItem item) {
			// Without album read permission the album becomes a placeholder and no Pictures link
			// is added.
			if (!_authorizationContext.may(item, StaticAction.ALBUM_READ)) {
				return addNotVisibleItem();
			}
			
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(item, _localizedMessages)));

			final GlobalId parentId = item.getParentId();
			// Albums without a parent get no extra link; otherwise a Pictures link is prepended in
			// front of the album link.
			if (parentId != null) {

					// Picks the token by parent id type: an EntityId gives the ENTITY token with
					// the albums tab name, any other id gives the ALBUMS token with the parent's
					// type name.
					final String token = parentId.accept(new DefaultItemIdVisitor<String>() {
						@Override
						public String visitDefault(final ItemId itemId) {
							return TokenUtilServer.createToken(HistoryToken.ALBUMS,
								"LS", parentId, parentId.getType().name());
						}
	
						@Override
						public String visit(final EntityId entityId) {
							return TokenUtilServer.createToken(HistoryToken.ENTITY,
								"LS", entityId, StaticEntityTab.ALBUMS.getName());
						}
					});

				_breadcrumb.addFirst(new BreadCrumbLink(new Link(_localizedMessages.albumConstants().pictures(), token)));
			}
			return this;
		}

		@Override
		public Object visit(final AlbumImageItem item) {
			if (!_authorizationContext.may(item, StaticAction.ALBUM_READ)) {
				return addNotVisibleItem();
			}
			// Images get no extra list link; that comes from the enclosing album's own visit.
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(item, _localizedMessages)));
			
			return this;
		}

		@Override
		public Object visit(@Nonnull final EntityItem item) {
			// The check returns before the entity type is read, so a hidden entity's type never
			// appears.
			if (!_authorizationContext.may(item, StaticEntityAction.ENTITY_READ_DETAILS)) {
				//secret entities are not visible
				return addNotVisibleItem();
			}
			
			final EntityType entityType = item.getEntity().getType();
			final EntityConstants entityConstants = _localizedMessages.entityConstants(entityType);
			
			// Example: with the setting on, a type label "Group" and link text "Sales" give
			// "Group: Sales"; with it off, just "Sales".
			final String text = _showEntityType ? entityConstants.entity(entityType) + ": " : "";

			Link link = _breadcrumbLinkService.link(item);
			// The EntityLink keeps the service's href and adds the entity id next to the composed
			// text.
			_breadcrumb.addFirst(new BreadCrumbLink(new EntityLink(text + link.getText(), link.getHref(), item.getId())));
			return this;
		}

		@Override
		public Object visit(final ProfileItem profileItem) {
			// Profiles are checked against a read role for the profile id rather than an action on
			// the item.
			final boolean may = _authorizationContext.may(ProfileReadRole.of(profileItem.getId()));
			if (!may) {
				return addNotVisibleItem();
			}
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(profileItem)));
			return this;
		}

		@Override
		public Object visit(final SurveyItem item) {
			final boolean may = _authorizationContext.may(item, StaticAction.SURVEY_READ);
			if (!may) {
				return addNotVisibleItem();
			}
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(item)));
			return this;
		}

		@Override
		public Object visit(final VideolinkItem item) {
			final boolean may = _authorizationContext.may(item, StaticAction.VIDEOLINK_READ);

			if (!may) {
				return addNotVisibleItem();
			}
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(item)));

			final GlobalId parentId = item.getParentId();
			// As with albums, a list link is prepended before the video, but the token always uses
			// MDL_VIDEOS with the parent's type name, whatever that type is.
			if (parentId != null) {
				String historyToken = TokenUtilServer.createToken(HistoryToken.MDL_VIDEOS,
					"LS", parentId, parentId.getType().name());
				_breadcrumb.addFirst(new BreadCrumbLink(new Link(_localizedMessages.videolinkConstants().breadcrumbVideos(), historyToken)));
				
			}

			return this;
		}
		
		@Override
		public Object visit(final WorkstreamItem workstreamMessage) {
			// No permission check happens here; the context is handed to the link service together
			// with the messages.
			_breadcrumb.addFirst(new BreadCrumbLink(_breadcrumbLinkService.link(workstreamMessage, _localizedMessages, _authorizationContext)));
			return this;
		}

		@Override
		public Object visit(final PollItem pollItem) {
			// no breadcrumb for polls
			return this;
		}

		@Nonnull
		private Object addNotVisibleItem() {
			// Placeholder with the localized secret-item text and a null href, so the item keeps
			// its position in the trail but is neither named nor linked.
			_breadcrumb.addFirst(new BreadCrumbLink(new Link(_localizedMessages.basicConstants().secretItem(), null)));
			return this;
		}

	}

}
