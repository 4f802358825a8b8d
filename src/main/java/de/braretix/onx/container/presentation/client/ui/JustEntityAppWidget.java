/*
 * Hosts a JavaScript entity page app, taken from the window's EntityApp global, inside a GWT
 * widget, and puts GWT widgets into DOM elements of that app. The shown entity is held either as
 * full details or, when it is not visible, as public data, and getCurrentEntity returns whichever
 * is set. An options object is handed to the JS app; it is built from the locale, the entity id,
 * the selected tab, the layout entity, a config object and this widget.
 * replaceElementWithGWTWidget parses a type string, creates or reuses a SimplePanel, registers it
 * under an id and passes it to a handler for entity options, print anchors, tabs, tab headers or
 * components. Entity events, listened to while the widget is loaded, reload the details, and
 * updateEntity then decides whether the JS app gets a new entity or only a new tab.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.WidgetParamUtil;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;
import de.braretix.onx.common.presentation.client.ui.ReactBreadcrumbWidget;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityDeletedOrMemberRoleChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityTitleChangedEvent;
import de.braretix.onx.container.presentation.client.EntityVersionChangedEvent;
import de.braretix.onx.container.presentation.client.GwtToJsEntityApi;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionComparePageWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiVersionChangedEvent;
import de.braretix.onx.survey.presentation.client.ui.SurveyCreateOrEditWidget;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsWidget;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiVersionsWidget;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustEntityAppWidget extends JavascriptAppWidget {

  /**
   * Names the second part of a composite type such as "ENTITY_TAB:COMPARE_ENTITY_VERSION"; the
   * survey and wiki constants below are used the same way.
   */
  public static final String ENTITY_VERSION_COMPARE_WIDGET_TYPE = "COMPARE_ENTITY_VERSION";

  /**
   * Each survey constant is matched both after ENTITY_TAB, where it builds the content widget, and
   * after ENTITY_TAB_HEADER, where it builds a breadcrumb.
   */
  public static final String CREATE_SURVEY_WIDGET_TYPE = "CREATE_SURVEY";
  public static final String CONFIG_SURVEY_WIDGET_TYPE = "CONFIG_SURVEY";
  public static final String SURVEY_WIDGET_TYPE = "SURVEY";

  public static final String WIKI_VERSIONS_WIDGET_TYPE = "WIKI_VERSIONS";
  public static final String ALBUM_WIDGET_TYPE = "ALBUM";

  /**
   * Splits a widget type into at most two parts: the first part picks the handler family and the
   * second part picks the widget within it.
   */
  private static final String GWT_WIDGET_TYPE_SEPARATOR = ":";
  /**
   * ENTITY_TAB, ENTITY_TAB_HEADER and ENTITY_COMPONENT are only valid as the first part of a
   * two-part type, while ENTITY_OPTIONS and PRINT_VIEW_ANCHOR are only valid alone.
   */
  private static final String ENTITY_TAB = "ENTITY_TAB";
  private static final String ENTITY_TAB_HEADER = "ENTITY_TAB_HEADER";
  private static final String ENTITY_COMPONENT = "ENTITY_COMPONENT";
  private static final String ENTITY_OPTIONS = "ENTITY_OPTIONS";
  private static final String PRINT_VIEW_ANCHOR = "PRINT_VIEW_ANCHOR";

  /**
   * Static, so ids from getNextWidgetId are unique across every instance on the page, not just
   * within one widget.
   */
  private static long _idSequence = 0;

  private final ClientFactory _clientFactory;
  private final EventManager.EventManagerHelper _eventManagerHelper;

  /**
   * Null when the widget is built from public data only, and gotoTab then does nothing.
   */
  private final Callback<String> _tabSelectCallback;

  /**
   * Exactly one of this field and _currentInvisibleEntity is non-null after construction and after
   * each updateEntity call.
   */
  @CheckForNull
  private EntityDetails _currentEntity;

  @CheckForNull
  private EntityDetailsPublicData _currentInvisibleEntity;

  /**
   * May be null; refreshView then falls back to the entity's default tab.
   */
  private SelectedTab _currentTab;

  /**
   * Null while only public data is held, so normal tabs cannot be rendered for an entity that is
   * not visible.
   */
  private EntityTabContentCreator _tabCreator;

  /**
   * Built lazily on the first edit tab and reused while the entity id stays the same.
   */
  private EntityModifyTabContentCreator _modifyTabCreator;

  private PageTitleCallback _currentPageTitleCallback;

  /**
   * Panels handed out to the JS app, keyed by the id that replaceElementWithGWTWidget returns;
   * they are cleared when the widget unloads or removeGwtWidgetById is called.
   */
  private final Map<String, SimplePanel> _gwtWidgets = new HashMap<>();

  private JustEntityAppWidget(
      final ClientFactory clientFactory,
      @Nullable final EntityDetails entity,
      final EntityDetailsPublicData invisibleEntity,
      @Nullable final SelectedTab selectedTab,
      final PageTitleCallback currentPageTitleCallback,
      final Callback<String> tabSelectCallback) {
    // The JS app constructor is read from the host window at construction time.
    super(getEntityApp(), null);
    _clientFactory = clientFactory;
    _currentEntity = entity;
    // The public data is dropped whenever full details exist, which keeps the two fields mutually
    // exclusive.
    _currentInvisibleEntity = entity != null ? null : invisibleEntity;
    _currentTab = selectedTab;
    _currentPageTitleCallback = currentPageTitleCallback;
    _tabCreator = entity != null ? new EntityTabContentCreator(entity, _clientFactory) : null;
    _eventManagerHelper = new EventManager.EventManagerHelper(_clientFactory.eventManager());
    _tabSelectCallback = tabSelectCallback;

    // Must run last, because it reads _clientFactory, _currentTab and the entity fields set above.
    setEntityOptions();
  }

  public JustEntityAppWidget(
      final ClientFactory clientFactory,
      final EntityDetailsPublicData entity,
      final PageTitleCallback currentPageTitleCallback) {
    // Public-data case: no full details, no tab and no tab-select callback.
    this(clientFactory, null, entity, null, currentPageTitleCallback, null);
  }

  public JustEntityAppWidget(
      final ClientFactory clientFactory,
      final EntityDetails entity,
      final SelectedTab selectedTab,
      final PageTitleCallback currentPageTitleCallback,
      final Callback<String> tabSelectionCallback) {
    // The full details are passed twice because EntityDetails also serves as the public data; the
    // private constructor then keeps only the full details.
    this(clientFactory, entity, entity, selectedTab, currentPageTitleCallback, tabSelectionCallback);
  }

  /**
   * Rebuilds the whole options object from the current fields and replaces the one the JS app
   * holds, so it is called after every state change in updateView.
   */
  private void setEntityOptions() {
    final JavaScriptObject gwtConfig =
        createGwtConfig(_clientFactory.getHostPropertiesBean().isCopyAddressIconActivated());
    final JavaScriptObject entityOptions =
        getEntityOptions(
            LocaleInfo.getCurrentLocaleName(),
            getCurrentEntity().getId().asString(),
            _currentTab,
            getCurrentLayoutEntity(),
            gwtConfig,
            CreateEntityChildrenMenuReactComponent.CREATE_MENU_GWT_API,
            GwtToJsEntityApi.INSTANCE,
            this);

    setOptions(entityOptions);
  }

  private void registerEntityEventListener(final EventManager.EventManagerHelper eventManager) {
    // Deletion is ignored here, and only a member-role change for the shown entity reloads it.
    eventManager.registerListener(
        EntityDeletedOrMemberRoleChangedEvent.class,
        e -> {
          if (!e.isEntityDeleted()) {
            refreshViewForEntityId(e.getEntityId());
          }
        });

    eventManager.registerListener(EntityChangedEvent.class, e -> {
      refreshViewForEntityId(e.getEntityId());
    });

    // Unlike the other listeners, this one does not check the entity id, so any title change
    // triggers a reload.
    eventManager.registerListener(EntityTitleChangedEvent.class, e -> {
      refreshView();
    });

    eventManager.registerListener(
        EntityVersionChangedEvent.class, e -> refreshViewForEntityId(e.getVersion().getEntityId()));

    eventManager.registerListener(
        MultiWikiVersionChangedEvent.class, e -> refreshViewForEntityId(e.getParentId()));
  }

  @Nonnull
  public EntityDetailsPublicData getCurrentEntity() {
    // Guava's firstNonNull throws NullPointerException if both are null, which the fields'
    // invariant rules out.
    return MoreObjects.firstNonNull(_currentEntity, _currentInvisibleEntity);
  }

  @Nonnull
  private static String getNextWidgetId(@Nullable final String existingId) {
    // Pre-increment, so the first generated id is "1"; an id passed in by the caller is returned
    // unchanged and the counter is not touched.
    return MoreObjects.firstNonNull(existingId, String.valueOf(++_idSequence));
  }

  @CheckForNull
  public String replaceElementWithGWTWidget(
      @Nullable final Element replacement,
      final String type,
      @Nullable final String[] widgetParams,
      @Nullable final String existingId) {
    // A known existingId reuses its registered panel; an unknown or null id gets a fresh panel.
    final SimplePanel panel =
        existingId != null ? _gwtWidgets.getOrDefault(existingId, new SimplePanel()) : new SimplePanel();
    // With a null replacement the panel is only refilled, not placed into the DOM by this call.
    if (replacement != null) {
      getContainer().addAndReplaceElement(panel, replacement);
    }
    // Returns the id under which the panel is registered, or null if the type had more than two
    // parts.
    return setGwtWidgetToPanel(panel, type, widgetParams, existingId);
  }

  @CheckForNull
  @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "no default possible or known")
  private String setGwtWidgetToPanel(
      final SimplePanel panel,
      final String type,
      @Nullable final String[] widgetParams,
      @Nullable final String existingId) {
    // String.split drops trailing empty parts, so "ENTITY_TAB:" gives one part and then matches no
    // single-part case, leaving the panel registered but empty.
    final String[] typeParts = type.split(GWT_WIDGET_TYPE_SEPARATOR);
    @Nullable String id;
    if (typeParts.length == 1) {
      id = getNextWidgetId(existingId);
      // The panel is registered before dispatch, so an unmatched single-part type still leaves an
      // empty registered panel.
      putWidget(id, panel);
      switch (type) {
        case ENTITY_OPTIONS:
          {
            handleEntityOptions(panel);
            break;
          }
        case PRINT_VIEW_ANCHOR:
          {
            handlePrintViewAnchor(panel, widgetParams);
            break;
          }
      }
    } else if (typeParts.length == 2) {
      // Example: "ENTITY_COMPONENT:WIKI" gives widgetType "ENTITY_COMPONENT", and "WIKI" goes to
      // handleEntityComponent.
      final String widgetType = typeParts[0];
      id = getNextWidgetId(existingId);
      putWidget(id, panel);
      switch (widgetType) {
        case ENTITY_TAB:
          {
            handleEntityTab(panel, typeParts[1], widgetParams);
            break;
          }
        case ENTITY_TAB_HEADER:
          {
            handleEntityTabHeader(panel, typeParts[1], widgetParams);
            break;
          }
        case ENTITY_COMPONENT:
          {
            handleEntityComponent(panel, typeParts[1], widgetParams);
            break;
          }
        default:
          {
            // An unknown first part still yields an id, and its panel shows a fixed text label.
            panel.setWidget(new Label("Not yet..."));
          }
      }
    } else {
      // Three or more parts register nothing and leave the panel unfilled.
      id = null;
    }
    return id;
  }

  private void handlePrintViewAnchor(
      final SimplePanel panel,
      @Nullable final String[] widgetParams) {
    // The anchor needs the full entity id, so an entity that is not visible gets an empty panel.
    if (_currentEntity == null) {
      return;
    }
    // Param 0 picks the view mode, with ICON passed as the fallback, and param 1 is an optional
    // CSS class string.
    final EntityPrintPreviewAnchor.ViewMode viewMode = WidgetParamUtil.getEnumParam(widgetParams, 0,
        EntityPrintPreviewAnchor.ViewMode.class, EntityPrintPreviewAnchor.ViewMode.ICON);
    final String classnames = WidgetParamUtil.getStringParamNullable(widgetParams, 1);
    panel.setWidget(new EntityPrintPreviewAnchor(_currentEntity.getId(), _clientFactory.eventManager(), viewMode, classnames));
  }


  private void handleCreateSurveyTabHeader(
          final SimplePanel panel,
          final EntityId parentId) {
    final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb
            = new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
    // The first breadcrumb item links to the parent's surveys tab, and the current item is the
    // create label.
    breadcrumb
            .addItem(I18nMediator.SURVEY.surveyOverviewPage(),
                    "#" + EntityOverviewHandler.token(parentId, StaticEntityTab.SURVEYS))
            .currentItem(I18nMediator.SURVEY.createASurvey());
    panel.setWidget(breadcrumb.build());
  }

  private void handleConfigSurveyTabHeader(
          final SimplePanel panel,
          final EntityId parentId,
          final SurveyId id) {
    // The breadcrumb needs the survey title, so the panel stays empty until the remote call
    // succeeds; failures go to ErrorHandlingAsyncCallback's default handling.
    _clientFactory.surveyClientFactory().controller()
            .getRemoteBySurveyId(id, new ErrorHandlingAsyncCallback<DBSurvey>() {
              @Override
              public void handleSuccess(final DBSurvey result) {
                final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb
                        = new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
                breadcrumb
                        .addItem(I18nMediator.SURVEY.surveyOverviewPage(),
                                "#" + EntityOverviewHandler.token(parentId, StaticEntityTab.SURVEYS))
                        .addItem(result.getTitle(),
                                "#" + SurveyDetailsHandler.token(id, false))
                        .currentItem(I18nMediator.SURVEY.editSurveyOption());
                panel.setWidget(breadcrumb.build());
              }
            });
  }

  private void handleSurveyDetailsTabHeader(
          final SimplePanel panel,
          final SurveyId id) {
    // The parent entity for the overview link comes from the loaded survey details, not from the
    // widget params.
    _clientFactory.surveyClientFactory().controller()
            .getSurveyDetailsById(id, new ErrorHandlingAsyncCallback<SurveyDetails>() {
              @Override
              public void handleSuccess(final SurveyDetails result) {
                final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb
                        = new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
                breadcrumb
                        .addItem(I18nMediator.SURVEY.surveyOverviewPage(),
                                "#" + EntityOverviewHandler.token(
                                        result.getParentEntity().getId(), StaticEntityTab.SURVEYS))
                        .currentItem(result.getTitle());
                panel.setWidget(breadcrumb.build());
              }
            });
  }

  private void handleEntityTabHeader(
          final SimplePanel panel,
          final String widgetType,
          @Nullable final String[] widgetParams) {

    // Params by case: CREATE_SURVEY uses [parentId], CONFIG_SURVEY uses [parentId, surveyId] and
    // SURVEY uses [surveyId].
    switch (widgetType) {
      case CREATE_SURVEY_WIDGET_TYPE: {
        handleCreateSurveyTabHeader(panel, WidgetParamUtil.getGlobalIdParam(widgetParams, 0));
        break;
      }
      case CONFIG_SURVEY_WIDGET_TYPE: {
        final EntityId parentId = WidgetParamUtil.getGlobalIdParam(widgetParams, 0);
        final SurveyId surveyId = WidgetParamUtil.getGlobalIdParam(widgetParams, 1);
        handleConfigSurveyTabHeader(panel, parentId, surveyId);
        break;
      }
      case SURVEY_WIDGET_TYPE: {
        final SurveyId surveyId = WidgetParamUtil.getGlobalIdParam(widgetParams, 0);
        handleSurveyDetailsTabHeader(panel, surveyId);
        break;
      }
      default: {
        panel.setWidget(new Label("Not yet..."));
      }
    }
  }

  private void handleEntityOptions(
      final SimplePanel panel) {
    // Options are shown for visible and non-visible entities alike, but only a visible entity
    // supplies a version; otherwise null is passed.
    EntityDetailsPublicData entity = _currentEntity != null ? _currentEntity : _currentInvisibleEntity;
    if (entity != null) {
      EntityVersionClientModel entityVersion = _currentEntity != null ? _currentEntity.getVersion() : null;
      EntityOptionsPresenter presenter = _clientFactory.entityFactory().entityOptionsPresenter();
      panel.setWidget(presenter.getView());
      presenter.showOptionsForEntity(entity, entityVersion);
    }
  }

  private void handleEntityModifyTab(
      final SimplePanel panel,
      final EditEntityHistoryTokenTabName tab) {
    final EntityId entityId = getCurrentEntity().getId();

    // A non-null tab name leads to the edit page of that tab, and null leads back to the entity
    // overview.
    final Callback<EditEntityHistoryTokenTabName> submitCallback = tabName -> {
      final String token =
          tabName != null
              ? EntityEditHandler.token(
                  _clientFactory.historyManager(), entityId, _currentEntity.getApp(), tabName)
              : EntityOverviewHandler.token(entityId);
      History.newItem(token);
    };

    // Cancelling always returns to the overview, whatever string is passed.
    final Callback<String> cancelCallback =
        (final String string) -> History.newItem(EntityOverviewHandler.token(entityId));

    _clientFactory
            .entityFactory()
            .entityEditRemoteService()
            .getEditModel(
                entityId,
                tab,
                EntityMediator.getInstance().getCurrentLayoutEntityId(),
                new ErrorHandlingAsyncCallback<AbstractEntityEditModel>() {
      @Override
      public void handleSuccess(final AbstractEntityEditModel editModel) {
        // The creator is keyed on the entity id; its callbacks depend only on entityId, so reusing
        // it for the same id keeps them correct.
        if (JustEntityAppWidget.this._modifyTabCreator == null
            || !JustEntityAppWidget.this._modifyTabCreator.getEntityId().equals(entityId)) {
          JustEntityAppWidget.this._modifyTabCreator =
              new EntityModifyTabContentCreator(
                  JustEntityAppWidget.this._clientFactory,
                  entityId,
                  submitCallback,
                  cancelCallback);
        }

        // The edit model chooses the widget by visiting the creator.
        panel.setWidget(editModel.accept(JustEntityAppWidget.this._modifyTabCreator));
      }
    });
  }

  private void putWidget(final String key, final SimplePanel panel) {
    _gwtWidgets.put(key, panel);
  }

  private void handleEntityComponent(
      final SimplePanel panel,
      final String type,
      @Nullable final String[] widgetParams) {
    if (_currentEntity == null) {
      return;
    }

    // The optional first param refines the component type; a null or empty param array passes
    // null.
    final ComponentType componentType =
        ComponentTypes.valueOf(type, widgetParams == null || widgetParams.length == 0 ? null : widgetParams[0]);
    final ComponentModel component = _currentEntity.getComponents().get(componentType);
    // An entity without this component leaves the panel empty.
    if (component != null) {
      PlaceHolderPanel placeHolder = new PlaceHolderPanel();
      // The placeholder is put into the panel first, so the component factory can swap it for the
      // real widget.
      panel.setWidget(placeHolder);

      _clientFactory
          .componentFactory()
          .replacePlaceHolderWithEntityComponentWidget(
              placeHolder, component, _currentEntity);
    }
  }

  private void handleEntityTab(
      final SimplePanel panel,
      final String widgetType,
      @Nullable final String[] widgetParams) {

    // Order of lookup: content widgets such as compare, survey and wiki first, then edit tab
    // names, then regular entity tabs.
    if (handleEntityContentTab(panel, widgetType, widgetParams)) {
      return;
    }
    // Absent for a name that is not an enum constant, instead of throwing like valueOf.
    final Optional<EditEntityHistoryTokenTabName> tab = Optional.fromNullable(Arrays.stream(EditEntityHistoryTokenTabName.values())
        .filter(t -> t.name().equals(widgetType)).findFirst().orElse(null));
    if (tab.isPresent()) {
      handleEntityModifyTab(panel, tab.get());
    } else if (_tabCreator != null) {
      // The tab visitor's result is placed in the panel.
      panel.setWidget(EntityTabUtils.fromName(widgetType).accept(_tabCreator));
    }
  }

  private void addWikiVersionCompareWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    // Param 0 is the wiki editor id (required) and param 1 an optional version to open at once.
    final WikiEditorId wikiEditorId = WidgetParamUtil.getGlobalIdParam(widgetParams, 0);
    final WikiVersionId wikiVersionId = WidgetParamUtil.getGlobalIdParamNullable(widgetParams, 1);

    WikiEditorMediator
        .getInstance()
        .getWikiEditorById(
            wikiEditorId,
            new ErrorHandlingAsyncCallback<WikiEditor>() {
              @Override
              public void handleSuccess(final WikiEditor result) {
                final WikiVersionsWidget wikiVersionsWidget =
                    new WikiVersionsWidget(_clientFactory);
                wikiVersionsWidget.setWikiEditor(result);
                if (wikiVersionId != null) {
                  wikiVersionsWidget.showVersion(wikiVersionId);
                }

                panel.setWidget(wikiVersionsWidget.getView());
              }
            });
  }

  private void addCreateSurveyWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    // Param 0 is the parent id, param 1 an optional survey id and param 2 an int passed through to
    // the widget.
    final EntityId parentId = WidgetParamUtil.getGlobalIdParam(widgetParams, 0);
    final ClientEntityConfig entityConfig = _clientFactory.getHostPropertiesBean().getClientEntityConfig(getCurrentEntity().getType());
    // A missing entity config for this type counts as disabled.
    final boolean redirectToSurveyOnNewMemberEnabled = entityConfig != null && entityConfig.isRedirectToSurveyOnNewMemberEnabled();
    final SurveyCreateOrEditWidget survey = new SurveyCreateOrEditWidget(
            WidgetParamUtil.getGlobalIdParamNullable(widgetParams, 1),
            parentId, WidgetParamUtil.getIntParam(widgetParams, 2),
            redirectToSurveyOnNewMemberEnabled, _currentPageTitleCallback, _clientFactory);
    panel.setWidget(survey);
  }

  private void addConfigSurveyWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    // Only param 1 is read as the survey id; param 0, the parent, is used only by the tab header,
    // and the widget gets null as parent.
    final SurveyId surveyId = WidgetParamUtil.getGlobalIdParam(widgetParams, 1);
    final ClientEntityConfig entityConfig = _clientFactory.getHostPropertiesBean().getClientEntityConfig(getCurrentEntity().getType());
    final boolean redirectToSurveyOnNewMemberEnabled = entityConfig != null && entityConfig.isRedirectToSurveyOnNewMemberEnabled();
    final SurveyCreateOrEditWidget cfgSurvey = new SurveyCreateOrEditWidget(
            surveyId, null, WidgetParamUtil.getIntParam(widgetParams, 2),
            redirectToSurveyOnNewMemberEnabled, _currentPageTitleCallback, _clientFactory);
    panel.setWidget(cfgSurvey);
  }

  private void addSurveyWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    // Param 0 is the survey id; the booleans are read from params 1, 4 and 2 in that order, and
    // param 3 is read as a long.
    _clientFactory.surveyClientFactory().controller()
            .getSurveyDetailsById(
                    WidgetParamUtil.getGlobalIdParam(widgetParams, 0),
                    new ErrorHandlingAsyncCallback<SurveyDetails>() {
                      @Override
                      public void handleSuccess(final SurveyDetails result) {
                        final SurveyDetailsWidget surveyDetails = new SurveyDetailsWidget(result,
                                WidgetParamUtil.getBooleanParam(widgetParams, 1),
                                WidgetParamUtil.getBooleanParam(widgetParams, 4),
                                WidgetParamUtil.getBooleanParam(widgetParams, 2),
                                WidgetParamUtil.getLongParam(widgetParams, 3),
                                _currentPageTitleCallback, _clientFactory);
                        // The panel is filled only after the details arrive.
                        surveyDetails.addStyleName("entity-tab-surveys");
                        panel.setWidget(surveyDetails);
                      }
                    });
  }

  private boolean handleEntityContentTab(
      final SimplePanel panel,
      final String widgetType,
      @Nullable final String[] widgetParams) {

    // Returns true when the type was consumed here, which stops handleEntityTab from looking
    // further.
    switch (widgetType) {
      case ENTITY_VERSION_COMPARE_WIDGET_TYPE:
        {
          panel.setWidget(new EntityVersionComparePageWidget(
              _clientFactory,
              WidgetParamUtil.getGlobalIdParam(widgetParams, 0),
              _currentPageTitleCallback));
          return true;
        }
      case CREATE_SURVEY_WIDGET_TYPE: {
        addCreateSurveyWidget(panel, widgetParams);
        return true;
      }
      case CONFIG_SURVEY_WIDGET_TYPE: {
        addConfigSurveyWidget(panel, widgetParams);
        return true;
      }
      case SURVEY_WIDGET_TYPE: {
        addSurveyWidget(panel, widgetParams);
        return true;
      }
      case WIKI_VERSIONS_WIDGET_TYPE:
        {
          addWikiVersionCompareWidget(panel, widgetParams);
          return true;
        }
      default:
        {
          return false;
        }
    }
  }

  /**
   * Switches to a non-visible entity and always forces a full JS update, because visibility may
   * have changed even if the id did not.
   */
  public void updateEntity(final EntityDetailsPublicData entity) {
    // The old id must be captured before the fields are overwritten; otherwise updateView would
    // compare the new id with itself.
    final EntityInfo oldEntity = MoreObjects.firstNonNull(_currentEntity, _currentInvisibleEntity);
    final EntityId oldId = oldEntity.getId();
    _currentEntity = null;
    _currentInvisibleEntity = entity;
    updateView(entity.getId(), oldId, _currentTab, true);
  }

  public void updateEntity(
      final EntityDetails entity,
      @Nullable final SelectedTab selectedTab,
      final PageTitleCallback currentPageTitleCallback,
      final boolean forceUpdate) {
    final EntityInfo oldEntity = MoreObjects.firstNonNull(_currentEntity, _currentInvisibleEntity);
    final EntityId oldId = oldEntity.getId();
    // Read before the field is cleared: coming from public data forces an update even for the same
    // id and tab.
    final boolean visibilityChanged = _currentInvisibleEntity != null;
    _currentPageTitleCallback = currentPageTitleCallback;
    _currentEntity = entity;
    _currentInvisibleEntity = null;
    // Example: the same entity, now visible, with the same tab and forceUpdate false still calls
    // setEntity, because visibilityChanged is true.
    updateView(entity.getId(), oldId, selectedTab, forceUpdate || visibilityChanged);
  }

  private void refreshViewForEntityId(final EntityId entityId) {
    final EntityDetailsPublicData currentEntity = getCurrentEntity();
    // Events about other entities are ignored.
    if (currentEntity.getId().equals(entityId)) {
      refreshView();
    }
  }

  private void refreshView() {
    // Reloads the current entity's details, and the result goes through updateEntity with forced
    // update.
    _clientFactory
        .entityFactory()
        .controller()
        .getDetailsById(
            getCurrentEntity().getId(),
            new ErrorHandlingAsyncCallback<EntityDetails>() {

              @CheckForNull
              private SelectedTab getCurrentOrDefaultTabName(@Nonnull final EntityDetails result) {
                // Keeps the user's tab if one is set; otherwise it uses the entity's default tab,
                // or null if there is none.
                if (_currentTab != null) {
                  return _currentTab;
                }
                final EntityTab defaultTab = result.getDefaultTab();
                return defaultTab != null ? SelectedTab.create(defaultTab.getName()) : null;
              }

              @Override
              public void handleSuccess(final EntityDetails result) {
                updateEntity(result, getCurrentOrDefaultTabName(result), _currentPageTitleCallback, true);
              }

              @Override
              public void handleFailure(final Throwable e) {
                // A visibility exception carries the public data itself, so the view switches to
                // the non-visible mode instead of showing an error.
                if (e instanceof EntityDetailsNotVisibleException) {
                  EntityDetailsNotVisibleException exception = (EntityDetailsNotVisibleException) e;
                  updateEntity(exception);
                } else {
                  super.handleFailure(e);
                }
              }
            });
  }

  private void updateView(
      final EntityId newId,
      final EntityId oldId,
      @Nullable final SelectedTab selectedTab,
      final boolean forceUpdate) {
    // Objects.equal is null-safe on both ids.
    boolean entityChanged = !Objects.equal(newId, oldId);
    // Compared before _currentTab is overwritten on the next line.
    boolean tabChanged = !SelectedTab.equal(selectedTab, _currentTab);
    _currentTab = selectedTab;
    setEntityOptions();
    // The tab creator is updated in place only for the same entity with full details; otherwise it
    // is rebuilt, or set to null when only public data is held.
    if (_tabCreator != null && !entityChanged && _currentEntity != null) {
      _tabCreator.setEntity(_currentEntity);
    } else {
      _tabCreator = _currentEntity != null ? new EntityTabContentCreator(_currentEntity, _clientFactory) : null;
    }
    // May be null if the JS app has not been created yet; then only the options and the page title
    // are updated.
    JavaScriptObject javascriptAppInstance = getJavascriptAppInstance();

    // A new entity or a forced update resets the whole JS app and the page title; a mere tab
    // change only switches the tab, and nothing happens otherwise.
    if (entityChanged || forceUpdate) {
      updatePageTitle();
      if (javascriptAppInstance != null) {
        setEntity(javascriptAppInstance, newId.asString(), selectedTab, getCurrentLayoutEntity());
      }
    } else if (tabChanged) {
      if (javascriptAppInstance != null) {
        setSelectedTab(javascriptAppInstance, _currentTab);
      }
    }
  }

  private void updatePageTitle() {
    final EntityType currentEntityType = getCurrentEntity().getType();
    final String currentEntityName = getCurrentEntity().getName();

    // Type name and page title both come from the constants and messages for this entity type, so
    // the title is localized per type.
    final String translatedType =
        _clientFactory.entityFactory().entityConstants(currentEntityType).entity(currentEntityType);

    final String pageTitle =
        _clientFactory
            .entityFactory()
            .entityMessages(currentEntityType)
            .entityPageTitle(currentEntityName, translatedType);

    _clientFactory.pageTitleService().setPageTitle(pageTitle);
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    // Listeners are added on each attach and removed in onUnload, so an attached widget holds one
    // set.
    registerEntityEventListener(_eventManagerHelper);
  }

  @Override
  protected void onUnload() {
    // Panels are detached before the handlers are removed and before super.onUnload.
    removeGwtWidgets();
    _eventManagerHelper.onUnloadRemoveHandlersFromManager();
    super.onUnload();
  }

  public void removeGwtWidgetById(final String id) {
    // The id is removed from the map even when no panel is registered under it.
    if (_gwtWidgets.isEmpty()) {
      return;
    }

    final @Nullable SimplePanel panel = _gwtWidgets.get(id);
    if (panel != null) {
      panel.clear();
      panel.removeFromParent();
    }
    _gwtWidgets.remove(id);
  }

  private void removeGwtWidgets() {
    if (_gwtWidgets.isEmpty()) {
      return;
    }

    // Each panel is emptied and detached before the map is cleared.
    _gwtWidgets.values().forEach(panel -> {
      if (panel != null) {
        panel.clear();
        panel.removeFromParent();
      }
    });
    _gwtWidgets.clear();
  }

  /**
   * The clearCache flag is ignored; only the tab name reaches the callback.
   */
  public void gotoTab(final String tab, @SuppressWarnings("unused") final boolean clearCache) {
    if (_tabSelectCallback != null) {
      _tabSelectCallback.call(tab);
    }
  }

  public void gotoHistoryToken(
      final String tokenWithParams, @SuppressWarnings("unused") final boolean clearCache) {
    // Adding a history item hands navigation to GWT's history handlers.
    History.newItem(tokenWithParams);
  }

  public void updateEntityTitle(
      final String title,
      @Nullable final JavaScriptObject onSuccess,
      @Nullable final JavaScriptObject onError) {
    EntityDetailsPublicData currentEntity = getCurrentEntity();
    // The event is built before the call and fired only on success, which in turn reloads the view
    // through the title listener while the widget is loaded.
    final EntityTitleChangedEvent entityTitleChangedEvent =
            new EntityTitleChangedEvent(title, currentEntity.getType());
    _clientFactory
        .entityFactory()
        .controller()
        .updateEntityTitle(currentEntity.getId(), title, new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
          @Override
          public void handleSuccess(final Void result) {
            _clientFactory.eventManager().handleEvent(entityTitleChangedEvent);
            callJsFunction(onSuccess);
          }

          @Override
          public void handleFailure(final Throwable cause) {
            // Default error handling runs first, then the JS error callback.
            super.handleFailure(cause);
            callJsFunction(onError);
          }
        });
  }

  @CheckForNull
  private String getCurrentLayoutEntity() {
    final EntityId layoutEntity = _clientFactory.entityFactory().getCurrentLayoutEntityId();
    // Null when no layout entity is set; it is passed to the JS app as is.
    return layoutEntity == null ? null : layoutEntity.asString();
  }

  @Nonnull
  public String getTokenForEntity(final String entityId) {
    // An unparseable id yields an empty token rather than an exception.
    final EntityId parsedChannelId = EntityId.parse(entityId);
    if (parsedChannelId != null) {
      return EntityOverviewHandler.token(parsedChannelId);
    }
    return "";
  }

  /**
   * JS truthiness check: null and undefined callbacks are skipped.
   */
  public static native void callJsFunction(@Nullable JavaScriptObject callback) /*-{
    if (callback) {
      callback();
    }
  }-*/;

  private static native void setSelectedTab(final JavaScriptObject appInstance, SelectedTab selectedTab) /*-{
    appInstance.setSelectedTab(selectedTab);
  }-*/;

  private static native void setEntity(
      final JavaScriptObject appInstance, String entityId, SelectedTab selectedTab, String layoutEntityId) /*-{
    appInstance.setEntity(entityId, selectedTab, layoutEntityId);
  }-*/;

  @Nonnull
  private static native JavaScriptObject createGwtConfig(boolean copyAddressIconActivated) /*-{
    return {copyAddressIconActivated: copyAddressIconActivated};
  }-*/;

  @Nonnull
  public static native JavaScriptObject getEntityApp() /*-{
    return $wnd.EntityApp;
  }-*/;

  @Nonnull
  private static native JavaScriptObject getEntityOptions(
      String locale,
      String entityId,
      @Nullable SelectedTab selectedTab,
      @Nullable String layoutEntityId,
      JavaScriptObject gwtConfig,
      JavaScriptObject createMenuApi,
      GwtToJsEntityApi entityApi,
      JustEntityAppWidget widget) /*-{
    return {locale: locale, entityId: entityId, selectedTab: selectedTab, layoutEntityId: layoutEntityId,
      gwtConfig: gwtConfig, createMenuApi: createMenuApi, entityApi: entityApi, widget: widget};
  }-*/;

  /**
   * Passing true aligns the element's top with the top of the visible area.
   */
  public static native void scrollElementIntoViewTopAligned(Element element) /*-{
    element.scrollIntoView(true);
  }-*/;
}
