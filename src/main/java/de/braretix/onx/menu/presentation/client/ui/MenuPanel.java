/*
 * Builds the left navigation list from link definitions fetched from the menu remote service, and
 * keeps it up to date. A full refresh clears the list and walks the definition tree depth-first,
 * turning each definition into a widget through a visitor. Each widget is recorded in a multimap
 * under its link key, which is derived from the parent's key. A partial refresh for one entity
 * type rebuilds only top-level links that already exist, in place, together with their children.
 * When a link is rebuilt it keeps the expanded or collapsed state of the old widget under the same
 * key. The same map is used to remove a deleted entity's links and to re-resolve root-hierarchy
 * links.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.presentation.ui.PersonalStartPageHandler;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.menu.presentation.shared.model.FrontendAllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendCustomMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendEntityMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkKey;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyContentsMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyPagesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendStaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Menu panel at the left of the page body.
 *
 * @see MenuIconLink
 */
public class MenuPanel extends Composite implements HasMenuIconLinks {
  /**
   * A link that stays hidden until the host's default entity has been looked up asynchronously. It
   * then shows that entity's name and points at the entity's hierarchy tab.
   */
  @ParametersAreNonnullByDefault
  private static final class RootEntityHierarchyMenuIconLink extends MenuIconLink {
    private final ClientFactory _clientFactory;

    RootEntityHierarchyMenuIconLink(final ExpandStatus expandStatus,
                                    final boolean hasChildren,
                                    final ClientFactory clientFactory) {
      // Text starts empty; the real title and token are set by show once the entity info arrives.
      super(IconType.TH_LARGE, "", expandStatus, hasChildren);
      this._clientFactory = clientFactory;
      addStyleName("left-menu-root-entity-hierarchy");
      // Hidden before the lookup starts, so the link never shows with empty text while the call is
      // pending.
      hide();
      update();
    }

    /**
     * Reads the default entity id again on every call, so a later call picks up changed host
     * properties. With no id configured, or if the lookup fails, the link is hidden and its text
     * and token are cleared.
     */
    public void update() {
      final EntityId defaultEntityId = HostPropertiesMediator.getHostPropertiesBean().getDefaultEntityId();
      if (defaultEntityId != null) {
        EntityMediator.getInstance().getInfoById(defaultEntityId, new ErrorHandlingAsyncCallback<EntityInfo>() {
          @Override
          public void handleSuccess(final EntityInfo rootEntityInfo) {
            show(rootEntityInfo);
          }

          @Override
          public void handleFailure(final Throwable cause) {
            hide();
            // The link is hidden first, then the shared error handling still runs.
            super.handleFailure(cause);
          }
        });
      } else {
        hide();
      }
    }

    private void hide() {
      setVisible(false);
      setTextAndTitle("");
      setTargetHistoryToken("");
    }

    private void show(final EntityInfo rootEntityInfo) {
      setTextAndTitle(I18nMediator.BASIC_MESSAGES.myRootEntityHierarchy(rootEntityInfo.getName()));
      setTargetHistoryToken(EntityOverviewHandler.token(rootEntityInfo.getId(), StaticEntityTab.HIERARCHY));
      // Made visible only after the text and token are filled in.
      setVisible(true);
    }
  }

  private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

  private final ClientFactory _clientFactory;

  private final NavList _menuPanel = new NavList();

  /**
   * Full rebuild: clears the list, builds every widget into a fresh map and only then swaps that
   * map in. A failed call therefore leaves the old list and map untouched.
   */
  private final AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> _refreshAllTeasersResultHandler =
      new ErrorHandlingAsyncCallback<ImmutableList<FrontendMenuLinkDefinition>>() {

        @Override
        public void handleSuccess(final ImmutableList<FrontendMenuLinkDefinition> result) {
          MenuPanel.this._menuPanel.clear();
          final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks =
              LinkedListMultimap.create();
          addLinksToPanel(MenuPanel.this, result, null, newMenuIconLinks);
          // The swap must come after addLinksToPanel. While it runs, mergeExpandStatus still reads
          // and consumes the old map, so each rebuilt link can take over the expand state of the
          // cleared widget it replaces.
          _menuIconLinks = newMenuIconLinks;
        }
      };

  /**
   * Partial update: the returned definitions replace only matching links already on the panel,
   * through updateMenuLinks.
   */
  private final AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> _refreshTeasersForEntityTypeResultHandler =
      new ErrorHandlingAsyncCallback<ImmutableList<FrontendMenuLinkDefinition>>() {
        @Override
        public void handleSuccess(final ImmutableList<FrontendMenuLinkDefinition> menuLinkDefinitions) {
          updateMenuLinks(menuLinkDefinitions);
        }
      };

  /**
   * Maps link keys to their widgets in insertion order. One key may hold several widgets, and
   * unshiftMenuLink hands them out front to back, so the n-th new widget with a key inherits from
   * the n-th old one.
   */
  private LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> _menuIconLinks = LinkedListMultimap.create();

  /**
   * Turns one definition into its widget, or into empty when that kind of link is not shown. The
   * expand status is merged beforehand for this single link, so a new visitor is created per
   * definition.
   */
  private final class MenuWidgetLinkVisitor implements
                                            FrontendMenuLinkDefinition.Visitor<Optional<? extends MenuIconLink>> {

    @CheckForNull
    private final PersonId _personId;
    private final ExpandStatus _expandStatus;

    MenuWidgetLinkVisitor(@Nullable final PersonId personId,
                          @Nonnull final ExpandStatus expandStatus) {
      this._personId = personId;
      this._expandStatus = expandStatus;
    }

    @Override
    public Optional<MenuIconLink> visitStartPage(final FrontendStaticMenuLinkDefinition startPage) {
      // The start page link gets the CSS class tied to the START history token.
      final MenuIconLink result = createMenuIconLinkWithCssClass(IconType.HOME, I18nMediator.BASIC_CONSTANTS
          .myStartpage(), PersonalStartPageHandler.token(), CssClassUtil.getCssClassForToken(HistoryToken.START),
                                                                 _expandStatus, startPage.hasChildren());
      return Optional.of(result);
    }

    @Override
    public Optional<MenuIconLink> visitMyContent(final FrontendStaticMenuLinkDefinition myContent) {
      return Optional.empty();
    }

    @Override
    public Optional<MenuIconLink> visitMyDrafts(final FrontendStaticMenuLinkDefinition myDrafts) {
      // The widget is the view of a drafts presenter created by the menu factory. This variant
      // passes autoHide false; visitMyDraftsAutoHide passes true.
      return Optional.of(_clientFactory.menuFactory().myDraftsMenuPresenter(false, _expandStatus,  myDrafts.hasChildren()).getView()
                                      .asWidget());
    }

    @Override
    public Optional<MenuIconLink> visitMyDraftsAutoHide(final FrontendStaticMenuLinkDefinition myDraftsAutoHide) {
      return Optional.of(_clientFactory.menuFactory().myDraftsMenuPresenter(true, _expandStatus, myDraftsAutoHide.hasChildren()).getView()
          .asWidget());
    }

    @Override
    public Optional<MenuIconLink> visitEntityLink(final FrontendEntityMenuLinkDefinition entityLinkDefinition) {
      // The icon comes from the host's configuration for the entity type. The title is a prefix
      // built from the type and the start and end values, followed by the entity name. When the
      // type's style class is null, no extra class is added.
      final MenuIconLink result = createMenuIconLinkWithCssClass(
          HostPropertiesMediator.getClientEntityConfig(entityLinkDefinition.getEntityType()).getIcon(),
          EntityUtils.getStartAtNamePrefix(
              entityLinkDefinition.getEntityType(),
              entityLinkDefinition.getStartAt(),
              entityLinkDefinition.getEndAt()) + entityLinkDefinition.getName(),
          EntityOverviewHandler.token(entityLinkDefinition.getEntityId()),
          CssClassUtil.getStyleForEntityType(entityLinkDefinition.getEntityType()),
          _expandStatus,
          entityLinkDefinition.hasChildren());
      return Optional.of(result);
    }

    @Override
    public Optional<MenuIconLink> visitDeprecatedEntityTypeLink(final EntityType entityType,
                                                                final FrontendStaticMenuLinkDefinition staticMenuLinkDefinition) {
        // Redirected to visitMyContentsLink with no children. That method returns empty, so this
        // kind of link produces no widget either.
        return visitMyContentsLink(new FrontendMyContentsMenuLinkDefinition(_expandStatus, entityType, ImmutableList.<FrontendMenuLinkDefinition>of(), false));
    }

    @Override
    public Optional<MenuIconLink> visitCustomLink(
        final FrontendCustomMenuLinkDefinition customMenuLinkDefinition) {
      final MenuIconLink result = new MenuIconLink(customMenuLinkDefinition.getIcon(), customMenuLinkDefinition
          .getTranslatedText(), _expandStatus, customMenuLinkDefinition.hasChildren());
      final String url = customMenuLinkDefinition.getUrl();
      result.setHref(url);
      // Hrefs that start with "#" are in-app history tokens and open in the same window. Anything
      // else, such as "/help", gets target "_blank" and opens in a new window.
      if (!url.startsWith("#")) {
        result.setTarget("_blank");
      }
      return Optional.of(result);
    }

    @Override
    public Optional<MenuIconLink> visitMyContentsLink(final FrontendMyContentsMenuLinkDefinition myContentsLink) {
        return Optional.empty();
    }

    @Override
    public Optional<MenuIconLink> visitAllEntitiesLink(final FrontendAllEntitiesMenuLinkDefinition linkDefinition) {
      final EntityType entityType = linkDefinition.getEntityType();
      // The target token is the all-entities history item, built with the entity type's name as
      // its argument.
      final String token = _clientFactory.historyManager().createHistoryItem(HistoryToken.ALL_ENTITIES, entityType.getName());
      final MenuIconLink link = new MenuIconLink(IconType.LIST,
                                                 I18nMediator.getEntityConstantsByEntityType(entityType).allEntities(entityType),
                                                 token, _expandStatus, false);
      return Optional.of(link);
    }

    @Override
    public Optional<MenuIconLink> visitMySubscribedPagesLink(final FrontendMyPagesMenuLinkDefinition link) {
      return Optional.empty();
    }

    @Override
    public Optional<? extends MenuIconLink> visitMyDocuments(final FrontendStaticMenuLinkDefinition myDocuments) {
      return Optional.empty();
    }

    @Override
    public Optional<? extends MenuIconLink> visitMyMicroblogPostings(final FrontendStaticMenuLinkDefinition myMicroblogs) {
      return Optional.empty();
    }

    @Override
    public Optional<? extends MenuIconLink> visitRootEntityHierarchy(final FrontendStaticMenuLinkDefinition link) {
      // A new root-hierarchy link is built on every visit; it starts hidden and resolves itself
      // asynchronously.
      return Optional.of(new RootEntityHierarchyMenuIconLink(_expandStatus, link.hasChildren(), _clientFactory));
    }
  }

  @Nonnull
  private static MenuIconLink createMenuIconLinkWithCssClass(
      @Nonnull final IconType icon,
      @Nonnull final String title,
      @Nonnull final String token,
      @Nullable final String cssClass,
      @Nonnull final ExpandStatus status,
      final boolean hasChildren) {
    // Style classes are only added on top of the link's own; a null class just leaves them as they
    // are.
    final MenuIconLink iconLink = new MenuIconLink(icon, title, token, status, hasChildren);
    if (cssClass != null) {
      iconLink.addStyleName(cssClass);
    }
    return iconLink;
  }

  @Nonnull
  private ExpandStatus mergeExpandStatus(@Nonnull final FrontendMenuLinkKey key, @Nonnull final FrontendMenuLinkDefinition link) {
    // The old widget is taken out of the map first, even when the result is ALWAYS_EXPANDED. This
    // keeps old and new widgets with the same key paired in order.
    final MenuIconLink oldWidget = unshiftMenuLink(key);
    // ALWAYS_EXPANDED in the definition overrides whatever state the user left the old widget in.
    if (link.getExpandStatus() == ExpandStatus.ALWAYS_EXPANDED) {
      return ExpandStatus.ALWAYS_EXPANDED;
    }
    if (oldWidget == null) {
      return link.getExpandStatus();
    }
    // Otherwise the user's state wins: a definition saying EXPANDED whose old widget was collapsed
    // gives COLLAPSED.
    return oldWidget.isExpanded() ? ExpandStatus.EXPANDED : ExpandStatus.COLLAPSED;
  }

  @CheckForNull
  private MenuIconLink unshiftMenuLink(@Nonnull final FrontendMenuLinkKey key) {
    // LinkedListMultimap.get returns a live view. Removing index 0 therefore removes that widget
    // from the map, and an empty list means the key has nothing left.
    final List<MenuIconLink> menuLinks = _menuIconLinks.get(key);
    if (menuLinks.isEmpty()) {
      return null;
    }
    return menuLinks.remove(0);
  }

  /**
   * Construct a new {@link MenuPanel}.
   *
   * @param clientFactory ClientFactory
   */
  public MenuPanel(@Nonnull final ClientFactory clientFactory) {
    _clientFactory = clientFactory;
    // The NavList is the root widget of this composite.
    this.initWidget(_menuPanel);
  }

  /**
   * Asynchronous: the panel changes only when _refreshAllTeasersResultHandler receives the result.
   */
  void refreshAllTeasers() {
    _clientFactory.menuFactory().remoteService().getPageMenuLinks(_refreshAllTeasersResultHandler);
  }

  /**
   * Fetches only the links for one entity type; the result is merged in by updateMenuLinks.
   */
  void refreshTeasersForEntityType(@Nonnull final EntityType entityType) {
    _clientFactory.menuFactory().remoteService().getPageMyEntityContentLinks(entityType,
                                                                             _refreshTeasersForEntityTypeResultHandler);
  }

  void removeEntityLinks(@Nonnull final EntityId entityId) {
    // Iterates over a copy of the keys, because the loop removes entries from the map.
    final ImmutableSet<FrontendMenuLinkKey> linkKeys = ImmutableSet.copyOf(_menuIconLinks.keySet());
    for (final FrontendMenuLinkKey linkKey : linkKeys) {
      if (entityId.equals(linkKey.getAssociatedEntityId())) {
        // Every widget under a matching key is detached, not only the first one.
        for (final MenuIconLink menuIconLink : _menuIconLinks.get(linkKey)) {
          menuIconLink.removeFromParent();
        }
        _menuIconLinks.removeAll(linkKey);
      }
    }
  }

  private void updateMenuLinks(@Nonnull final ImmutableList<FrontendMenuLinkDefinition> menuLinkDefinitions) {
    /* drop the child entries of the updated top-level links */
    for (final FrontendMenuLinkDefinition menuLinkDefinition : menuLinkDefinitions) {
      // A key built with a null parent is the top-level key of this definition.
      final FrontendMenuLinkKey parentKey = menuLinkDefinition.getKey(null);
      // Drops map entries for the direct children of this link. The children rebuilt below then
      // find no old widget and take their expand status from their definitions.
      _menuIconLinks.keySet().removeIf(key -> parentKey.equals(key.getParentKey()));
    }

    final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks = LinkedListMultimap.create();

    /* update old links */
    for (final FrontendMenuLinkDefinition menuLinkDefinition : menuLinkDefinitions) {
      final FrontendMenuLinkKey linkKey = menuLinkDefinition.getKey(null);
      // Copied because createMenuLinkWidget below removes this same first widget from the map
      // while reading its expand state.
      final ImmutableList<MenuIconLink> oldMenuLinks = ImmutableList.copyOf(_menuIconLinks.get(linkKey));
      // A definition with no widget already on the panel is skipped, so a partial update never
      // adds new top-level links.
      if (oldMenuLinks.isEmpty()) {
        continue;
      }

      final MenuIconLink oldMenuLink = oldMenuLinks.get(0);

      /* create new menu link */
      final MenuIconLink newMenuLink = createMenuLinkWidget(menuLinkDefinition, null);
      if (newMenuLink == null) {
        continue;
      }

      // New widgets go into a separate map that is merged at the end. If they went into
      // _menuIconLinks during the loop, a later unshiftMenuLink call could take them for the old
      // widgets.
      newMenuIconLinks.put(linkKey, newMenuLink);

      /* replace old widget */
      replaceMenuIconLink(oldMenuLink, newMenuLink);

      /* add children */
      addLinksToPanel(newMenuLink, menuLinkDefinition.getChildren(), linkKey, newMenuIconLinks);
    }

    /* add new links */
    _menuIconLinks.putAll(newMenuIconLinks);
  }

  @CheckForNull
  private MenuIconLink createMenuLinkWidget(@Nonnull final FrontendMenuLinkDefinition link,
                                            @Nullable final FrontendMenuLinkKey parentKey) {
    // Built from the same parent key that addLinksToPanel uses, so the map lookup finds the old
    // widget's entry.
    final FrontendMenuLinkKey key = link.getKey(parentKey);
    final Optional<? extends MenuIconLink> optionalWidget = link.accept(
        new MenuWidgetLinkVisitor(LoginManagerImpl.getInstance().getPersonId(), mergeExpandStatus(key, link)));
    if (!optionalWidget.isPresent()) {
      return null;
    }
    final MenuIconLink widget = optionalWidget.get();
    // Icon visibility comes from the definition and is applied the same way for every kind of
    // link.
    widget.setIconVisible(link.isShowIcon());
    return widget;
  }

  /**
   * Builds the tree depth-first, adding each widget to its parent before its children. When a
   * definition yields no widget, its children are attached to the enclosing panel instead. For
   * example, a my-contents entry with two children adds those two directly at its own level.
   */
  private void addLinksToPanel(@Nonnull final HasMenuIconLinks panel,
                               @Nonnull final Iterable<FrontendMenuLinkDefinition> list,
                               @Nullable final FrontendMenuLinkKey parentKey,
                               @Nonnull
                               final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks) {
    for (final FrontendMenuLinkDefinition link : list) {
      final FrontendMenuLinkKey key = link.getKey(parentKey);

      final MenuIconLink widget = createMenuLinkWidget(link, parentKey);

      final HasMenuIconLinks childParent;
      if (widget != null) {
        newMenuIconLinks.put(key, widget);
        panel.addMenuIconLink(widget);
        childParent = widget;
      } else {
        childParent = panel;
      }

      // The key of a skipped definition is still passed down as the parent key, so its children's
      // keys stay the same whether or not it has a widget.
      addLinksToPanel(childParent, link.getChildren(), key, newMenuIconLinks);
    }
  }

  private void applyStyleForFirstLevelLink(@Nonnull final MenuIconLink menuIconLink) {
    // Only links added directly to this panel get this style, either through addMenuIconLink or
    // replaceMenuIconLink; nested links are added to their parent widget instead.
    menuIconLink.addIconWrapperStyleName("first-level");
  }

  @Override
  public void addMenuIconLink(final MenuIconLink menuIconLink) {
    applyStyleForFirstLevelLink(menuIconLink);
    _menuPanel.add(menuIconLink);
  }

  private void replaceMenuIconLink(@Nonnull final MenuIconLink currentLink, @Nonnull final MenuIconLink newLink) {
    applyStyleForFirstLevelLink(newLink);
    // The index is negative when the old link is no longer in the list; the new link is then not
    // shown at all.
    final int currentLinkIndex = _menuPanel.getWidgetIndex(currentLink);
    if (currentLinkIndex < 0) {
      return;
    }
    // Inserting at the old index before removing the old link keeps the new one in the same
    // position.
    _menuPanel.insert(newLink, currentLinkIndex);
    _menuPanel.remove(currentLink);
  }

  /**
   * Starts a fresh default-entity lookup for every root-hierarchy link currently in the map.
   */
  public void updateRootEntityHierarchy() {
    _menuIconLinks.values().stream()
                  .filter(mil -> mil instanceof RootEntityHierarchyMenuIconLink)
                  .map(mil -> ((RootEntityHierarchyMenuIconLink) mil))
      .forEach(RootEntityHierarchyMenuIconLink::update);
  }
}
