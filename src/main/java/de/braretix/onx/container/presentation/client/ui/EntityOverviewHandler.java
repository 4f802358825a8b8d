/*
 * Turns an entity history token into an entity page widget, builds such tokens from an entity id
 * and an optional tab, and decides how a hash change on that page is handled. createWidget runs a
 * CreateWidgetAsyncCallback at once, which parses the entity id and tab from the token parameters.
 * It then loads the entity details, either from the mediator's cache or by id, and when a hash is
 * given without a tab it also asks the server for the tab of that hash. Finally it sets the page
 * title and hands the built page to the widget callback. Parameter positions are fixed by the
 * index constants below.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.user.client.util.JoinRequests;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.ErrorHandlingRunAsyncCallback;
import de.braretix.onx.common.presentation.client.ui.FoldUtil;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class EntityOverviewHandler extends WidgetPartOfEntityHistoryItemHandler {
	/**
	 * Positions of the token parameters; parseSelectedTab and getItemIdOfWidget use the literals 1
	 * and 0 for the first two instead of these names.
	 */
	private static final int INDEX_ENTITY_ID = 0;
	private static final int INDEX_SELECTED_TAB_ID = 1;
	private static final int INDEX_FILTER_TYPE_ID = 2;
	private static final int INDEX_SEARCH_STRING = 3;
	private static final int INDEX_SORT_TYPE_ID = 4;
	private static final int INDEX_SUBFILTER = 5;
	private static final int INDEX_CONTEXT_ID = 6;
	private static final int INDEX_CONTEXT_HIERARCHY = 7;
	/**
	 * Eight parameters; the context hierarchy is read only when the token carries at least this
	 * many.
	 */
	private static final int NUMBER_OF_PARAMS_FOR_SEARCH = INDEX_CONTEXT_HIERARCHY + 1;

	/**
	 * One character per parameter position, eight in all, matching the slots of getDefaultParams
	 * and toParamArray.
	 */
	static private final String TYPES = "LSSSLSLS";
	/**
	 * The hierarchy parameter holds entity ids joined by this delimiter, so "12-34" parses to the
	 * ids 12 and 34.
	 */
	private static final String CONTEXT_HIERARCHY_DELIMITER = "-";

	/**
	 * Decides whether a tab may be shown from the mediator's cached current entity instead of a
	 * fresh details fetch; dashboard, information and hierarchy answer false and so always
	 * refetch.
	 */
	private enum EntityTabMayUseCachedEntity implements EntityTabVisitor<Boolean> {
		INSTANCE;

		@Override
		public Boolean visitChildEntities(final EntityType type) {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitDashboard() {
			return Boolean.FALSE;
		}

		@Override
		public Boolean visitInformation() {
			return Boolean.FALSE;
		}

		@Override
		public Boolean visitMember() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitPictures() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitVideos() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitHierarchy() {
			return Boolean.FALSE;
		}

		@Override
		public Boolean visitSurveys() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitDocuments() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitSeparator() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitPrintPreview() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitArchivedContent() {
			return Boolean.TRUE;
		}
	}

	/**
	 * Result of getEntityTabWidgetContext; it is built only when a tab parses, and its hierarchy
	 * is then an empty list rather than null.
	 */
	@ParametersAreNonnullByDefault
	public static final class EntityTabWidgetContext {

		private final EntityId _entityId;
		private final EntityTab _entityTab;
		private final ImmutableList<EntityId> _contextHierarchy;

		public EntityTabWidgetContext(final EntityId entityId, final EntityTab entityTab,
				final ImmutableList<EntityId> contextHierarchy) {
			_entityId = entityId;
			_entityTab = entityTab;
			_contextHierarchy = contextHierarchy;
		}

		@Nonnull
		public EntityId getEntityId() {
			return _entityId;
		}

		@Nonnull
		public EntityTab getEntityTab() {
			return _entityTab;
		}

		@Nonnull
		public ImmutableList<EntityId> getContextHierarchy() {
			return _contextHierarchy;
		}

	}

	@SuppressWarnings("javadoc")
	public EntityOverviewHandler(final ClientFactory clientFactory) {

		super(clientFactory);
	}

	@Nonnull
	private static Object[] toParamArray(final EntityId entityId, @Nullable final EntityTab selectedTab) {
		return new Object[] { entityId, selectedTab != null ? selectedTab.getName() : null, null, null, null, null,
				entityId, null };
	}

	@Override
	public Object[] getDefaultParams() {
		return new Object[] { null, null, null, null, null, null, null, null };
	}

	@Override
	public String getParamTypes() {
		return TYPES;
	}

	@Override
	public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
		callback.onSuccess(new EntityId((Long) params.get(0)));
	}

	@Nonnull
	public static String token(final EntityId id) {
		return token(ClientFactoryImpl.INSTANCE.historyManager(), id);
	}

	@Nonnull
	public static String token(final HistoryManager historyManager, final EntityId id) {
		return historyManager.createHistoryItem(HistoryToken.ENTITY, id);
	}

	@Nonnull
	public static String token(final EntityId id, final EntityTab selectedTab) {
		return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.ENTITY,
				toParamArray(id, selectedTab));
	}

	@CheckForNull
	private static EntityTab parseSelectedTab(final List<?> params) {
		if (!CollectionUtil.isEmpty(params) && params.size() >= 2 && params.get(1) != null) {
			String tabParam = (String) params.get(1);
			return !StringUtil.isBlank(tabParam) ? EntityTabUtils.fromName(tabParam) : null;
		}

		return null;
	}

	@CheckForNull
	private ImmutableList<EntityId> parseContextHierarchy(final List<?> params) {
		if (!CollectionUtil.isEmpty(params) && params.size() >= NUMBER_OF_PARAMS_FOR_SEARCH) {
			String contextHierarchyParam = (String) params.get(INDEX_CONTEXT_HIERARCHY);

			if (StringUtil.isEmpty(contextHierarchyParam)) {
				return null;
			}

			String[] paramsSplit = contextHierarchyParam.split(CONTEXT_HIERARCHY_DELIMITER);

			return FluentIterable.from(Arrays.asList(paramsSplit)).transform(new Function<String, EntityId>() {
				@Override
				public EntityId apply(final String input) {
					try {
						long id = Long.parseLong(input);
						return new EntityId(id);
					} catch (NumberFormatException e) {
						// contaminated context hierarchy?
						// just ignore it
						return null;
					}
				}
			}).filter(Predicates.<EntityId> notNull()).toList();
		}
		return null;
	}

	@CheckForNull
	@SuppressFBWarnings(value = "DCN_NULLPOINTER_EXCEPTION", justification = "its wanted here")
	public EntityTabWidgetContext getEntityTabWidgetContext(final TokenUtil.TokenIdAndParams tokenIdAndParams) {
		try {
			EntityId entityId = new EntityId(tokenIdAndParams.longParam(0));
			EntityTab parsedTab = parseSelectedTab(tokenIdAndParams.getParams());

			if (parsedTab == null) {
				return null;
			}

			ImmutableList<EntityId> contextHierarchy = parseContextHierarchy(tokenIdAndParams.getParams());

			return new EntityTabWidgetContext(entityId, parsedTab,
					contextHierarchy != null ? contextHierarchy : ImmutableList. <EntityId> of());
		} catch (@SuppressWarnings("unused") NullPointerException e) {
			return null;
		}
	}

	@ParametersAreNonnullByDefault
	private final class CreateWidgetAsyncCallback extends ErrorHandlingRunAsyncCallback {
		private final PageTitleCallback _titleCallback;
		private final HistoryItemHandler.WidgetCreatedCallback _callback;
		private final TokenUtil.TokenIdAndParams _tokenIdAndParams;

		private CreateWidgetAsyncCallback(final HistoryTokenState state, final PageTitleCallback titleCallback,
				final HistoryItemHandler.WidgetCreatedCallback callback) {
			_titleCallback = titleCallback;
			_callback = callback;
			_tokenIdAndParams = state.getTokenIdAndParams();
		}

		/**
		 * Falls back to the default tab chosen from the entity type's configured tab order and the
		 * entity's own default tab; the page title is set before the page is handed on.
		 */
		private void success(final EntityDetails entity, @Nullable final EntityTab parsedTab,
				final PageTitleCallback titleCallback) {
			EntityType entityType = entity.getType();
			ClientEntityConfig entityConfig = _clientFactory.entityFactory().entityConfig(entityType);
			ImmutableList<EntityTab> availableTabs = entityConfig.getEntityTabOrder();
			EntityTab selectedTab = parsedTab == null
					? EntityTabUtils.getSelectedDefaultTab(availableTabs, entity.getDefaultTab())
					: parsedTab;

			String translatedEntityType = I18nMediator.getEntityConstantsByEntityType(entityType).entity(entityType);
			_titleCallback.setPageTitle(I18nMediator.getEntityMessagesByEntityType(entityType)
					.entityPageTitle(entity.getName(), translatedEntityType));

			createEntityOverview(_callback, entity, selectedTab, titleCallback);
		}

		private void failure(final Throwable t) {
			// An entity that is not visible still yields a page, built from the exception, with
			// the title taken from its name; every other error is reported as a failed creation.
			if (t instanceof EntityDetailsNotVisibleException) {
				EntityDetailsNotVisibleException ex = (EntityDetailsNotVisibleException) t;
				_callback.onWidgetCreated(_clientFactory.entityFactory().getJustEntityAppPage(ex, _titleCallback));
				_titleCallback.setPageTitle(ex.getName());
			} else {
				_callback.onCreationFailed(t);
			}
		}

		@SuppressWarnings("boxing")
		public void onSuccess() {
			EntityId entityId = new EntityId(_tokenIdAndParams.longParam(0));
			EntityTab parsedTab = parseSelectedTab(_tokenIdAndParams.getParams());
			// A missing tab counts as not cacheable, so the details are fetched.
			boolean tabMayUseCachedEntity = parsedTab != null && parsedTab.accept(EntityTabMayUseCachedEntity.INSTANCE);

			// The cache is used only when the requested id is also the mediator's current entity.
			if (tabMayUseCachedEntity
					&& entityId.equals(_clientFactory.entityFactory().mediator().getCurrentEntityId())) {
				_clientFactory.entityFactory().mediator().getCurrentEntityCached(callback(entityId));
			} else {
				_clientFactory.entityFactory().mediator().getDetailsById(entityId, callback(entityId));
			}
		}

		@Nonnull
		private AsyncCallback<EntityDetails> callback(final EntityId entityId) {
			// Parsed again from the same parameters, so it matches the tab seen in onSuccess.
			final EntityTab parsedTab = parseSelectedTab(_tokenIdAndParams.getParams());
			String hash = _tokenIdAndParams.getHash();
			// With a hash but no tab, the details callback and the tab lookup are joined so that
			// success receives both the entity and the tab resolved from the hash; a failure on
			// either side goes through failure.
			if (parsedTab == null && !StringUtil.isBlank(hash)) {
				// There is a hash given and at the same time NO tab index
				// -> we need to get the tab index explicitly now
				JoinRequests<EntityDetails, EntityTab> req = new JoinRequests<EntityDetails, EntityTab>(
						new AsyncCallback<JoinRequests.TwoResults<EntityDetails, EntityTab>>() {
							@Override
							public void onSuccess(final JoinRequests.TwoResults<EntityDetails, EntityTab> result) {
								success(result.getA(), result.getB(), _titleCallback);
							}

							@Override
							public void onFailure(final Throwable t) {
								failure(t);
							}
						});
				// The tab lookup is started here, before the caller issues the details request
				// with callback A.
				_clientFactory.entityFactory().controller().getTabForHash(entityId, hash, req.callbackB());
				return req.callbackA();
			}
			return new AsyncCallback<EntityDetails>() {
				@Override
				public void onSuccess(final EntityDetails result) {
					success(result, parsedTab, _titleCallback);
				}

				@Override
				public void onFailure(final Throwable t) {
					failure(t);
				}
			};
		}
	}

	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
			final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
		// The creation runs immediately on this call rather than being scheduled.
		new CreateWidgetAsyncCallback(state, titleCallback, callback).onSuccess();
	}

	private void createEntityOverview(final HistoryItemHandler.WidgetCreatedCallback callback,
			final EntityDetails entity, final EntityTab selectedTab, final PageTitleCallback titleCallback) {
		// selectedTab is dereferenced here; success always passes either the parsed tab or the
		// default tab.
		callback.onWidgetCreated(_clientFactory.entityFactory().getJustEntityAppPage(entity,
				SelectedTab.create(selectedTab.getName()), titleCallback));
	}

	@Override
	public void needsReloadWhenHashChanged(final HistoryTokenState state,
			final HistoryItemHandler.NeedsReloadWhenHashChangedCallback callback) {
		@SuppressWarnings("hiding")
		String hash = state.getTokenIdAndParams().getHash();
		// Without a hash there is nothing to scroll to, so the page reloads.
		if (StringUtil.isBlank(hash)) {
			callback.reload();
		} else {
			// Get Item from hash name
			AnchorElement anchor = null;
			NodeList<Element> nodeList = Document.get().getElementsByTagName("a");
			// Scans every anchor in the document without breaking early, so the last anchor whose
			// name equals the hash wins.
			for (int i = 0; i < nodeList.getLength(); i++) {
				AnchorElement anchorElement = AnchorElement.as(nodeList.getItem(i));
				if (hash.equals(anchorElement.getName())) {
					anchor = anchorElement;
				}
			}

			// A matching anchor is scrolled to after its folded parents are opened, so no reload
			// is needed; without a match the page reloads.
			if (anchor != null) {
				FoldUtil.openParents(anchor);
				callback.scrollToElement(anchor);
			} else {
				callback.reload();
			}
		}
	}
}
