/*
 * Builds a profile dropdown menu from a UiBinder template and hands its attach, detach and click
 * events to a presenter, which in turn fills the view. The presenter can empty the menu with
 * clearSections, then add named sections to a left or right panel, set the user image and tooltip,
 * and toggle a loading panel. Each section is a plain flow panel that holds a name label followed
 * by options, spacers or extra panels. An option either runs a click handler or navigates to a
 * history token.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdown;
import de.braretix.onx.common.presentation.client.ui.JCNavWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class ProfileMenuViewImpl extends Composite implements ProfileMenuView
{
    /**
     * Created once through GWT deferred binding and shared by every instance of the view.
     */
    private static final ProfileMenuViewUIBInder UI_BINDER =
        GWT.create(ProfileMenuViewUIBInder.class);

    @UiTemplate("templates/ProfileMenuView.ui.xml")
    static interface ProfileMenuViewUIBInder extends
        UiBinder<JucoDropdown, ProfileMenuViewImpl>
    {
    }

    @UiField
    Image _userImage;

    @UiField
    FlowPanel _left;
    @UiField
    FlowPanel _right;

    @UiField
    HTMLPanel _loadingPanel;

    private final JucoDropdown _dropDown;

    private final ProfileMenuPresenter _presenter;

    public ProfileMenuViewImpl(final ProfileMenuPresenter presenter)
    {
        _presenter = presenter;
        // This has to run before initWidget and before any use of the UiField members, because it
        // fills _userImage, _left, _right and _loadingPanel from the template.
        _dropDown = UI_BINDER.createAndBindUi(this);
        initWidget(_dropDown);

        // This fires on every click on the dropdown, not only the first one, so the presenter
        // hears about each opening.
        _dropDown.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(final ClickEvent event)
            {
                _presenter.onMenuOpen();
            }
        });
    }

    @Override
    protected void onAttach()
    {
        // The presenter is told before the superclass finishes attaching the widget.
        _presenter.onViewAttach();
        super.onAttach();
    }

    @Override
    protected void onDetach()
    {
        // The presenter is told while the widget is still attached, before the superclass detaches
        // it.
        _presenter.onViewDetach();
        super.onDetach();
    }

    @Override
    public void setUser(final String userName, final String historyToken)
    {
        // The user name only becomes the image tooltip and its alt text.
        _userImage.setTitle(userName);
        _userImage.setAltText(userName);
    }

    @Override
    public void clearSections()
    {
        _left.clear();
        _right.clear();
        // Empty panels are hidden so they take no space until addSection shows them again.
        _left.setVisible(false);
        _right.setVisible(false);
    }

    @Override
    public void setUserImage(final String imageUrl, final String historyToken)
    {
        _userImage.setUrl(imageUrl);
    }

    @Override
    public ProfileMenuSectionView addSection(
        final SectionPosition position,
        final String name)
    {
        ProfileMenuSectionViewImpl section =
            new ProfileMenuSectionViewImpl(name);

        FlowPanel panel = getPanel(position);
        panel.add(section.asWidget());
        // This undoes the hiding done by clearSections once the panel has content.
        panel.setVisible(true);

        return section;
    }

    @Nonnull
    private FlowPanel getPanel(final SectionPosition position)
    {
        // every position other than LEFT goes to the right panel
        switch (position)
        {
        case LEFT:
            return _left;
        default:
            return _right;
        }
    }

    @ParametersAreNonnullByDefault
    public static class ProfileMenuSectionViewImpl
        implements
            ProfileMenuSectionView,
            IsWidget
    {
        /**
         * This panel is the root of the section; the constructor adds the name label as its first
         * child.
         */
        private final FlowPanel _section = new FlowPanel();

        public ProfileMenuSectionViewImpl(final String name)
        {
            _section.addStyleName("profile-menu-section");

            Label sectionName = new Label(name);
            sectionName.setTitle(name);
            sectionName.addStyleName("profile-menu-section-name");
            _section.add(sectionName);
        }

        @Override
        public void clear()
        {
            // This removes every child, including the name label added in the constructor.
            _section.clear();
        }

        @Override
        public void addOption(final String title, final ClickHandler clickHandler)
        {
            JCNavWidget navWidget = new JCNavWidget();
            navWidget.setTextAndTitle(title);
            // This option runs the given handler and sets no navigation target.
            navWidget.addClickHandler(clickHandler);
            addOption(navWidget);
        }

        @Override
        public void addOption(final String title, final String historyToken)
        {
            JCNavWidget navWidget = new JCNavWidget();
            navWidget.setTextAndTitle(title);
            // This option navigates by history token and has no click handler.
            navWidget.setTargetHistoryToken(historyToken);
            addOption(navWidget);
        }

        private void addOption(final NavWidget navWidget)
        {
            _section.add(navWidget);
        }

        @Override
        public Widget asWidget()
        {
            return _section;
        }

        @Override
        public void addSpacer()
        {
            SimplePanel spacer = new SimplePanel();
            spacer.addStyleName("profile-menu-section-spacer");
            _section.add(spacer);
        }

		@Override
		public void addFlowPanel(FlowPanel flowPanel) {
			_section.add(flowPanel);
		}
    }

	@Override
	public void showLoadingIcon(final boolean loading) {
		// The same flag shows the loading panel when true and hides it when false.
		_loadingPanel.setVisible(loading);
	}
}
