/*
 * Dispatches entity module work to the handler that owns each component type. A
 * ComponentTypeVisitor maps each component type to an optional handler. getModule asks that
 * handler for one entity's module data, and create hands it the entities grouped under its type
 * together with the event collector. Types whose visit method returns empty have no module data:
 * getModule returns null for them and create skips them. The visitor reads the injected fields
 * when a visit runs, not when it is built, so it sees the handlers Spring sets after construction.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ListMultimap;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.components.TeaserModuleHandler;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypeVisitor;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.contentbuttons.business.ContentButtonsModuleHandler;
import de.braretix.onx.hierarchy.business.HierarchyModuleHandler;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.raweditor.business.RawEditorModuleHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityModuleServiceImpl implements EntityModuleService {

	@Autowired
	private AlbumService _albumService;

	@Autowired
	private TeaserModuleHandler _teaserEntityModuleHandler;

	@Autowired
	private RawEditorModuleHandler _rawEditorEntityModuleHandler;

	@Autowired
	private SurveyService _surveyService;

	@Autowired
	private WorkstreamService _workstreamService;

	@Autowired
	private VideolinkService _videolinkService;

	@Autowired
	private WikiEditorService _wikiEditorService;

	@Autowired
	private MultiWikiService _multiWikiService;

	@Autowired
	private HierarchyModuleHandler _hierarchyService;

	@Autowired
	private ContentButtonsModuleHandler _contentButtonsModuleHandler;

	// maps each component type to the handler responsible for its module data, if any
	private final ComponentTypeVisitor<Optional<? extends EntityModuleHandler>> _entityModuleHandlerVisitor =
			new ComponentTypeVisitor<Optional<? extends EntityModuleHandler>>() {

				@Override
				public Optional<AlbumService> visitAlbum() {
					return Optional.of(_albumService);
				}

				@Override
				public Optional<EntityModuleHandler> visitDocument() {
					// Documents, like the other types answered with empty, have no module handler
					// here.
					return Optional.empty();
				}

				@Override
				public Optional<VideolinkService> visitVideolink() {
					return Optional.of(_videolinkService);
				}

				@Override
				public Optional<TeaserModuleHandler> visitChildEntities(EntityType e) {
					// Every child-entity type maps to the same teaser handler; the entity type
					// argument plays no part in the choice.
					return Optional.of(_teaserEntityModuleHandler);
				}

				@Override
				public Optional<? extends EntityModuleHandler> visitWorkstream() {
					return Optional.empty();
				}

				@Override
				public Optional<EntityModuleHandler> visitProfileFriends() {
					return Optional.empty();
				}

				@Override
				public Optional<EntityModuleHandler> visitLogo() {
					return Optional.empty();
				}

				@Override
				public Optional<EntityModuleHandler> visitCalendarSheet() {
					return Optional.empty();
				}

				@Override
				public Optional<EntityModuleHandler> visitRandomMembers() {
					return Optional.empty();
				}

				@Override
				public Optional<EntityModuleHandler> visitAdminList() {
					return Optional.empty();
				}

				@Override
				public Optional<WikiEditorService> visitWikiEditor() {
					return Optional.of(_wikiEditorService);
				}

				@Override
				public Optional<EntityModuleHandler> visitInfoWidget() {
					return Optional.empty();
				}

				@Override
				public Optional<SurveyService> visitSurvey() {
					return Optional.of(_surveyService);
				}

				// All four raw editor slots share one handler; it is passed the component type in
				// getModuleData and create, so the slot is still known to it.
				@Override
				public Optional<RawEditorModuleHandler> visitRawEditor1() {
					return Optional.of(_rawEditorEntityModuleHandler);
				}

				@Override
				public Optional<RawEditorModuleHandler> visitRawEditor2() {
					return Optional.of(_rawEditorEntityModuleHandler);
				}

				@Override
				public Optional<RawEditorModuleHandler> visitRawEditor3() {
					return Optional.of(_rawEditorEntityModuleHandler);
				}

				@Override
				public Optional<RawEditorModuleHandler> visitRawEditor4() {
					return Optional.of(_rawEditorEntityModuleHandler);
				}

				@Override
				public Optional<MultiWikiService> visitMultiWiki() {
					return Optional.of(_multiWikiService);
				}

				@Override
				public Optional<HierarchyModuleHandler> visitHierarchy() {
					return Optional.of(_hierarchyService);
				}

				@Override
				public Optional<ContentButtonsModuleHandler> visitContentButtons() {
					return Optional.of(_contentButtonsModuleHandler);
				}

				@Override
				public Optional<? extends EntityModuleHandler> visitTopNews() {
					return Optional.empty();
				}

				@Override
				public Optional<? extends EntityModuleHandler> visitTempDocument() {
					return Optional.empty();
				}

			};

	@Nonnull
	private Optional<? extends EntityModuleHandler> getHandler(@Nonnull ComponentType t) {
		// The component type calls the visit method matching its own kind; each visit method shown
		// returns an Optional, empty for types without a handler.
		return t.accept(_entityModuleHandlerVisitor);
	}

	@Override
	public ModuleData getModule(SearchAuthorizationCheckContext authorizationContext, EntityItem entity, ComponentType componentType)
			throws InvalidIDException {
		final Optional<? extends EntityModuleHandler> handler = getHandler(componentType);
		// For a type with no handler the method returns null rather than empty module data, so
		// callers must handle null.
		if (handler.isPresent()) {
			return handler.get().getModuleData(authorizationContext, entity, componentType);
		}
		return null;
	}

	@Override
	public void create(ListMultimap<ComponentType, DBEntity> entitiesForComponentTypeMap, ServerEventCollector eventCollector) {
		// asMap yields each component type once with all its entities, so each handler's create
		// runs once per type with the whole batch; e.g. {ALBUM: [e1, e2], LOGO: [e3]} calls the
		// album service once with [e1, e2] and skips LOGO.
		for (final Map.Entry<ComponentType, Collection<DBEntity>> entry : entitiesForComponentTypeMap.asMap().entrySet()) {
			final ComponentType type = entry.getKey();

			final Optional<? extends EntityModuleHandler> handler = getHandler(type);
			// The same collector is passed to every handler, so events from all types are gathered
			// in one place for the caller.
			handler.ifPresent(h -> h.create(type, entry.getValue(), eventCollector));
		}
	}

}
