/*
 * Builds the personal start page as a header plus two columns that are filled once the server
 * answers. The constructor sets up a small header with the localized title, attaches the two empty
 * column panels and reports the title to the caller. It then asks the startpage controller for the
 * model asynchronously. On success, an inner visitor turns each component into an optional widget,
 * and buildStartpage appends it to the left or right column according to its position. While the
 * page is attached, the root panel carries a gray background style.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.presentation.client.ui.components.EntityChildListFactory;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.component.CssClassComponentTypeVisitor;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.person.presentation.client.ui.BirthdayPreviewWidget;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.topnews.presentation.client.impl.TopNewsClientFactoryImpl;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget for the start page.
 *
 */
@ParametersAreNonnullByDefault
public class StartWidget extends JustBasePageImpl {
   /**
    * Holds the widgets for the CENTER, TOP_LEFT and BOTTOM_LEFT positions; it exists from
    * construction so buildStartpage can append to it when the asynchronous reply arrives.
    */
   private final FlowPanel _leftColumn = new FlowPanel();

   /**
    * Holds the widgets for every position not routed to the left column.
    */
   private final FlowPanel _rightColumn = new FlowPanel();

   private final ClientFactory _clientFactory;
   private final String _filterId;

   /**
    * The filterId may be null; the title text is used both for the breadcrumb and for the page
    * title callback.
    */
   StartWidget(final ClientFactory clientFactory, final PageTitleCallback titleCallback, @Nullable final String filterId) {
      _clientFactory = clientFactory;
      _filterId = filterId;
      final SmallHeaderView headerView = new SmallHeaderViewPresenter(clientFactory).getView();
      final String title = _clientFactory.localizedMessages().basicConstants().myStartpage();
      headerView.setBreadcrumb(title);
      final IsWidget contentView = createContentView();
      initWidget(headerView, contentView);
      titleCallback.setPageTitle(title);

      // The request is issued last, after the columns are in the widget tree. Until the callback
      // fires, the page shows the header and two empty columns, and nothing is added if the
      // request fails.
      clientFactory.personClientFactory().startpageController().startpageForPerson(new ErrorHandlingAsyncCallback<StartpageModel>() {
         @Override
         public void handleSuccess(final StartpageModel result) {
            StartWidget.this.buildStartpage(result);
         }
      });
   }

   @Nonnull
   private IsWidget createContentView() {
      final FlowPanel content = new FlowPanel();
      content.addStyleName("startpage-content");

      _leftColumn.addStyleName("startpage-left-column");
      _rightColumn.addStyleName("startpage-right-column");

      // _contentPanel is inherited; the startpage class styles the page as a whole, while the two
      // column classes style the inner panels.
      _contentPanel.addStyleName("startpage");

      content.add(_leftColumn);
      content.add(_rightColumn);

      return content;
   }

   /**
    * Visits every entry returned by getComponents().entries(), in that order, so several
    * components at one position are appended one after another. Components for which the visitor
    * yields an empty Optional are skipped. For example, a component at any position other than the
    * three listed goes to the right column through the default branch.
    */
   private void buildStartpage(final StartpageModel model) {
      final WidgetForComponentVisitor visitor = new WidgetForComponentVisitor();
      for (final Map.Entry<ComponentPosition, StartpageComponent> e : model.getComponents().entries()) {
         final Optional<? extends IsWidget> ow = e.getValue().accept(visitor);
         if (ow.isPresent()) {
            switch (e.getKey()) {
            case CENTER:
            case TOP_LEFT:
            case BOTTOM_LEFT:
               _leftColumn.add(ow.get());
               break;
            default:
               _rightColumn.add(ow.get());
            }
         }
      }
   }

   /**
    * Maps each component kind to the widget that renders it; an empty Optional means the kind is
    * not shown on this page, as for empty and workstream components.
    */
   private class WidgetForComponentVisitor implements de.braretix.onx.person.shared.model.startpage.StartpageComponent.Visitor<Optional<? extends IsWidget>> {

      @Override
      public Optional<? extends IsWidget> visitEmpty() {
         return Optional.<IsWidget> empty();
      }

      @Override
      public Optional<? extends IsWidget> visit(final WorkstreamStartpageComponent workstreamStartpageComponent) {
         return Optional.<IsWidget> empty();
      }

      @Override
      public Optional<? extends IsWidget> visit(final EntityTeaserStartpageComponent t) {
          // Builds a child list for the teaser's entity from its child type, teaser type, page
          // size, order and customized title.
          final Widget list = EntityChildListFactory.createEntityChildListWidget(_clientFactory, t.getEntityId(), false,
                  t.getChildType(), true, t.getTeaserType(), t.getPageSize(), t.getOrder(),
                  t.getCustomizedTitle());
          list.addStyleName("component");
          // The extra CSS class is derived from the child type by the shared component type
          // visitor, so lists of different child types can be styled separately.
          list.addStyleName(CssClassComponentTypeVisitor.INSTANCE.visitChildEntities(t.getChildType()));
          return Optional.<IsWidget> of(list);
      }

      @Override
      public Optional<? extends IsWidget> visit(final BirthdaysStartpageComponent birthdaysStartpageComponent) {
          return Optional.<IsWidget> of(new BirthdayPreviewWidget(_clientFactory));
      }

      @Override
      public Optional<? extends IsWidget> visit(final TopNewsStartpageComponent topNewsStartpageComponent) {
         final TopNewsClientFactory topNewsFactory = new TopNewsClientFactoryImpl();
         final StartpageId startpageId = topNewsStartpageComponent.getStartPageId();
         // A top news component without a start page id renders nothing rather than passing null
         // to the factory.
         if (startpageId == null) {
            return Optional.empty();
         }
         return Optional.<IsWidget> of(topNewsFactory.createStartPageTopNewsWidget(startpageId));
      }
   }

   @Override
   protected void onLoad() {
      super.onLoad();
      // The gray background applies to the whole document only while this page is attached.
      RootPanel.get().addStyleName("page-background-gray");
   }

   @Override
   protected void onUnload() {
      super.onUnload();
      // Removing the style on unload keeps the gray background from carrying over to the next
      // page.
      RootPanel.get().removeStyleName("page-background-gray");
   }
}
