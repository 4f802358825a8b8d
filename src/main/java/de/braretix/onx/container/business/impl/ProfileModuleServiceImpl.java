/*
 * Routes profile module requests to the service that handles a given component type. A
 * ComponentTypeVisitor turns each component type into an optional ProfileModuleHandler. Album,
 * videolink, wiki editor, survey and the four raw editor types resolve to injected services. Every
 * other type resolves to empty. getModule and create both resolve the handler first. getModule
 * returns null when there is none, and create then does nothing. The handlers are injected into
 * fields, and the visitor reads those fields only when a type is visited, so it works even though
 * it is created while the object is being constructed.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypeVisitor;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.business.ProfileModuleService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.raweditor.business.RawEditorModuleHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileModuleServiceImpl implements ProfileModuleService {
    @Autowired
    private AlbumService _albumService;
    @Autowired
    private RawEditorModuleHandler _rawEditorModuleHandler;
    @Autowired
    private SurveyService _surveyService;
    @Autowired
    private WorkstreamService _workstreamService;
    @Autowired
    private VideolinkService _videolinkService;
    @Autowired
    private WikiEditorService _wikiEditorService;

    /**
     * Each visit method returns the handler for one component type. Adding a new ComponentType
     * means adding a visit method here, and returning empty marks the type as having no profile
     * module behaviour. Covariant return types such as Optional<AlbumService> are allowed because
     * the result type is a wildcard.
     */
    private final ComponentTypeVisitor<Optional<? extends ProfileModuleHandler>> _moduleHandlerVisitor = new ComponentTypeVisitor<Optional<? extends ProfileModuleHandler>>() {

        @Override
        public Optional<AlbumService> visitAlbum() {
            return Optional.of(_albumService);
        }

        // Types that return empty get no module data (getModule yields null) and no creation side
        // effects.
        @Override
        public Optional<ProfileModuleHandler> visitDocument() {
            return Optional.empty();
        }

        @Override
        public Optional<VideolinkService> visitVideolink() {
            return Optional.of(_videolinkService);
        }

        @Override
        public Optional<ProfileModuleHandler> visitProfileFriends() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitLogo() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitCalendarSheet() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitRandomMembers() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitAdminList() {
            return Optional.empty();
        }

        @Override
        public Optional<WikiEditorService> visitWikiEditor() {
            return Optional.of(_wikiEditorService);
        }

        @Override
        public Optional<ProfileModuleHandler> visitInfoWidget() {
            return Optional.empty();
        }

        @Override
        public Optional<SurveyService> visitSurvey() {
            return Optional.of(_surveyService);
        }

        // All four raw editor variants share one handler. The handler receives the component type
        // in every call, so it can tell the variants apart.
        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor1() {
            return Optional.of(_rawEditorModuleHandler);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor2() {
            return Optional.of(_rawEditorModuleHandler);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor3() {
            return Optional.of(_rawEditorModuleHandler);
        }

        @Override
        public Optional<? extends ProfileModuleHandler> visitTopNews() {
            return Optional.empty();
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor4() {
            return Optional.of(_rawEditorModuleHandler);
        }

        @Override
        public Optional<ProfileModuleHandler> visitMultiWiki() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitHierarchy() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileModuleHandler> visitChildEntities(EntityType entityType) {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileModuleHandler> visitWorkstream() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileModuleHandler> visitContentButtons() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileModuleHandler> visitTempDocument() {
            return Optional.empty();
        }
    };

    /**
     * Resolution is a double dispatch. The component type calls back into the matching visit
     * method of the visitor.
     */
    @Nonnull
    private Optional<? extends ProfileModuleHandler> getHandler(@Nonnull ComponentType componentType) {
        return componentType.accept(_moduleHandlerVisitor);
    }

    @Override
    public ModuleData getModule(
            SearchAuthorizationCheckContext authorizationContext,
            ProfileItem person, ComponentType componentType)
            throws InvalidIDException {
        Optional<? extends ProfileModuleHandler> handler = getHandler(componentType);
        // A null result, not an empty ModuleData, signals a component type without a handler, so
        // callers must check for null. InvalidIDException from the handler passes through
        // unchanged.
        return handler.isPresent()
                ? handler.get().getModuleData(authorizationContext, person, componentType)
                : null;
    }

    @Override
    public void create(ComponentType type, ProfileItem parentProfileItem, ServerEventCollector eventCollector) {
        // Component types with no handler are skipped silently, so no events are added to the
        // collector for them.
        getHandler(type)
            .ifPresent(handler -> handler.create(parentProfileItem, type, eventCollector));
    }
}
