/*
 * A titled info box holding a paged list of child-entity teasers, with an optional add action. The
 * constructor builds the box, the title and the pager. The pager gets pages and item widgets from
 * EntityTeaserWidgetProvider, and the box stays hidden until that provider creates its first
 * teaser widget, so until then the no-data widget is out of view as well. EntityTeaserDataProvider
 * is public and static so the slideshow widget can reuse it as its data source.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityChildListWidget extends Composite {

    /**
     * Supplies pages to a pager through getListAndCount. Every offset and limit is answered at
     * once with an empty list and count.
     */
    @ParametersAreNonnullByDefault
    public static class EntityTeaserDataProvider implements PagingWidgetProvider<EntityTeaser> {

        @SuppressWarnings("rawtypes")
        @Override
        public void getListAndCount(final int offset, final int limit,
                                    final AsyncCallback<ListAndCount<EntityTeaser>> callback) {

            // The callback runs synchronously, before getListAndCount returns.
            callback.onSuccess(ListAndCount.emptyListAndCount());

        }

    }

    /**
     * Non-static so that createItemWidget can reach the enclosing widget's info box. The data side
     * is inherited from EntityTeaserDataProvider; this class adds only widget creation.
     */
    @ParametersAreNonnullByDefault
    private final class EntityTeaserWidgetProvider extends EntityTeaserDataProvider
        implements PanelPagingWidgetProvider<EntityTeaser> {

        @Override
        public Widget createItemWidget(final EntityTeaser data, final int index, final boolean firstItemOfPage,
                                       final boolean lastItemOfPage) {

            // Shows the info box, hidden until then, once a teaser is rendered.
            _infoBoxWidget.setVisible(true);
            // The index and the first-of-page and last-of-page flags pass unchanged to the teaser
            // factory.
            return EntityWidgetFactory.getTeaser(data, index, firstItemOfPage, lastItemOfPage);
        }

    }

    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    /**
     * Root of this composite. It is also the box that the item provider makes visible.
     */
    private final InfoBoxWidget _infoBoxWidget;
    /**
     * Kept so that both add routes, the action icon and the no-data anchor, can open the create
     * popup.
     */
    private final ClientFactory _clientFactory;

    public EntityChildListWidget(final EntityId parentId, final boolean showAddLink, final EntityType childType,
                                 final boolean simplePager, final TeaserType teaserType, final int numberOfTeasers,
                                 final ChildEntityTeaserSortType childEntityTeaserSortOrder,
                                 @Nullable final String customizedTitle, final ClientFactory clientFactory) {

        _clientFactory = clientFactory;
        final FlowPanel container = new FlowPanel();
        _infoBoxWidget = new InfoBoxWidget();
        // initWidget makes the info box this composite's widget, so hiding the box hides the whole
        // component.
        initWidget(_infoBoxWidget);
        // The box starts hidden; the first rendered teaser shows it.
        _infoBoxWidget.setVisible(false);
        _infoBoxWidget.setContent(container);
        // Any non-null customizedTitle replaces the localized per-type child-entities text. The
        // same string becomes both the visible label and the hover title.
        final String labelTitle = customizedTitle == null ? I18nMediator.getEntityConstantsByEntityType(childType)
            .childEntities(childType) : customizedTitle;
        _infoBoxWidget.setLabel(new Label(labelTitle));
        _infoBoxWidget.setTitle(labelTitle);

        if (showAddLink) {

            // The add icon opens the create popup for the child type with the same null argument
            // and module key as the no-data anchor, so both routes create children the same way.
            _infoBoxWidget.addActionIcon(
                JucoIconTypes.ADD,
                e -> EntityCreatePopup.show(_clientFactory, childType, null, "entity_children_module"),
                BASIC.add()
            );

        }

        // The top pager, the pager mode and the no-data widget are configured before update() is
        // called, so loading starts with these settings in place.
        final PanelPagingWidget<EntityTeaser> pager = getPager(numberOfTeasers);
        pager.setShowTopPager(false);
        pager.setSimplePager(simplePager);
        pager.setNoDataWidget(createNoDataWidget(showAddLink, childType, parentId));

        pager.update();
        container.add(pager);
    }

    @Nonnull
    @SuppressWarnings("rawtypes")
    private PanelPagingWidget<EntityTeaser> getPager(final int numberOfTeasers) {
        final PanelPagingWidgetProvider<EntityTeaser> pagingProvider =
            new EntityTeaserWidgetProvider();

        return new PanelPagingWidget<>(numberOfTeasers, new FlowPanel(), pagingProvider);
    }

    @SuppressWarnings("deprecation")
    @Nonnull
    private Widget createNoDataWidget(final boolean mayAdd, final EntityType childType, final EntityId parentId) {
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(childType);
        if (mayAdd) {
            final Anchor addLink = new Anchor(entityConstants.noChildEntitiesCreateOne(childType));
            addLink.addClickHandler(
                e -> EntityCreatePopup.show(_clientFactory, childType, null, "entity_children_module")
            );
            return addLink;
        }
        return new Label(entityConstants.noChildEntities(childType));
    }

}
