/*
 * Shows a popup in which the user picks persons to invite or recommend, with an optional message
 * and optional content checkboxes. A builder gathers the presenter, the i18n constants and display
 * options, then freezes itself and passes itself to the private constructor. The constructor binds
 * the UiBinder template, fills the type list box, wires most widgets to forward user actions to
 * the presenter, and builds the content checkboxes only when labels were supplied. The presenter
 * then calls back through the view interface, for example setMessageInputVisible or
 * setAddContentSelectorVisible, to change what is shown. The view keeps the builder and reads the
 * presenter and the options from it for as long as it lives.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.FormLabel;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.TextAreaWithDescription;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.components.presentation.client.ui.HoverLink;
import de.braretix.onx.container.presentation.client.OnSuggestionSelectHandler;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Map;

import javax.annotation.Nonnull;

public final class EntityInviteOrRecommendViewImpl extends PersonSelectPopup implements EntityInviteOrRecommendView {
    /**
     * Every setter calls checkFreeze first, so once build() has run, any further setter call or a
     * second build() throws IllegalStateException. The view reads this builder's fields directly
     * rather than copying them, which is why the builder must stay unchanged after build.
     */
    private static final class MultiPersonSelectViewBuilderImpl implements EntityInviteOrRecommendView.Builder {
        private final EntityInviteOrRecommendView.Presenter _presenter;

        private final EntityConstants _entityConstants;

        private final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants _processConstants;

        /**
         * Set only by build(); once true, checkFreeze rejects every later change.
         */
        private boolean _freezed = false;

        /**
         * Empty defaults let a view be built from only the three required arguments. With an empty
         * label map the constructor hides the whole content selector.
         */
        private ImmutableSet<Person> _initialSelectedPersons = ImmutableSet.of();

        private ImmutableMap<EditorComponentOrder, String> _contentSelectorLabels = ImmutableMap.of();

        /**
         * Left false unless setShowMultiWikiSelector is called, in which case the MULTI_WIKI
         * checkbox is disabled and shows a tooltip.
         */
        private boolean _showMultiWikiSelector;

        private boolean _showMessageSelector = false;

        private String _messageLabelText = "";
        /**
         * Stays null unless setSelectedType is called. addSelection compares against it, so with
         * null neither type entry is explicitly selected.
         */
        private PopupSuggestSelectionType _selectedType;

        public MultiPersonSelectViewBuilderImpl(
            @Nonnull final EntityInviteOrRecommendView.Presenter presenter,
            @Nonnull final EntityConstants entityConstants,
            @Nonnull final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants processConstants) {
            _presenter = presenter;
            _entityConstants = entityConstants;
            _processConstants = processConstants;
        }

        @Override
        public EntityInviteOrRecommendView build() {
            // The check runs before the flag is set, so the first build succeeds and a second call
            // throws.
            checkFreeze();
            _freezed = true;
            return new EntityInviteOrRecommendViewImpl(this);
        }

        private void checkFreeze() {
            if (_freezed) {
                throw new IllegalStateException("this builder can not be modified anymore");
            }
        }

        @Override
        public MultiPersonSelectViewBuilderImpl setInitialSelectedPersons(
                final ImmutableSet<Person> initialSelectedPersons) {
            checkFreeze();
            this._initialSelectedPersons = initialSelectedPersons;
            return this;
        }

        @Override
        public MultiPersonSelectViewBuilderImpl
                setContentSelectorLabels(final ImmutableMap<EditorComponentOrder, String> contentSelectorLabels) {
            checkFreeze();
            this._contentSelectorLabels = contentSelectorLabels;
            return this;
        }

        @Override
        public MultiPersonSelectViewBuilderImpl setShowMultiWikiSelector(final boolean showMultiWikiSelector) {
            checkFreeze();
            _showMultiWikiSelector = showMultiWikiSelector;
            return this;
        }

        /**
         * The label text is used even when showMessageSelector is false; the flag only decides
         * whether the label panel is visible.
         */
        @Override
        public EntityInviteOrRecommendView.Builder setShowMessageSelector(final boolean showMessageSelector,
                final String messageLabelText) {
            checkFreeze();
            this._showMessageSelector = showMessageSelector;
            this._messageLabelText = messageLabelText;
            return this;
        }

        @Override
        public EntityInviteOrRecommendView.Builder
                setSelectedType(final PopupSuggestSelectionType selectedType) {
            checkFreeze();
            this._selectedType = selectedType;
            return this;
        }

    }

    @UiTemplate("templates/EntityInviteOrRecommendViewImpl.ui.xml")
    interface PersonsMultiSelectionPopupUIBinder
            extends
            UiBinder<HTMLPanel, EntityInviteOrRecommendViewImpl> {
    }

    private static final PersonsMultiSelectionPopupUIBinder UI_BINDER = GWT
            .create(PersonsMultiSelectionPopupUIBinder.class);

    @UiField
    ListBox _typeSelection;

    @UiField
    PersonPopupPagingList _selectedPersonListWidget;

    @UiField
    FlowPanel _suggestBoxDiv;

    @UiField
    FlowPanel _description;

    @UiField
    FormLabel _listTitle;

    @UiField
    TextArea _message;

    @UiField
    HoverLink _hideShowMessageLink;

    @UiField
    FlowPanel _messageLabelPanel;

    @UiField
    FormLabel _messageLabel;

    @UiField
    HoverLink _hideShowAddContentLink;

    @UiField
    SimplePanel _contentSelectionPanel;

    @UiField
    FlowPanel _contentSelectorLabelPanel;

    @UiField
    JCButton _closeButton;

    @UiField
    JCButton _submitButton;

    /**
     * Because provided is true, UiBinder uses this value instead of creating one, so it has to be
     * assigned before createAndBindUi runs.
     */
    @UiField(provided = true)
    final EntityConstants _entityConstants;

    private final JCButton _addMyContactsButton = new JCButton();

    private JCButton _addEmailsButton;

    private final OnSuggestionSelectHandler _onSuggestionSelectHandler;

    private TextAreaWithDescription _emailsInputField;

    private final LoadingDialog _loadingDialog = new LoadingDialog();

    private final boolean _showMultiWikiSelector;

    /**
     * Starts empty and is replaced only by initContentSelectorPanel. While it is empty,
     * resetAllContentSelectors does nothing.
     */
    private ImmutableList<CheckBox> _contentCheckBoxes = ImmutableList.of();

    private final MultiPersonSelectViewBuilderImpl _builder;

    private EntityInviteOrRecommendViewImpl(
            @Nonnull final MultiPersonSelectViewBuilderImpl builder) {
        super(builder._initialSelectedPersons,
                false,
                true);
        this._entityConstants = builder._entityConstants;
        this._builder = builder;
        // Every @UiField is null until this call, so no widget may be touched above this line.
        setContent(UI_BINDER.createAndBindUi(this));
        setText(_builder._processConstants.getHeadlineText());
        _messageLabel.add(new Label(_builder._messageLabelText));
        _messageLabelPanel.setVisible(_builder._showMessageSelector);
        // The message box starts hidden. Its visibility changes only when the presenter calls
        // setMessageInputVisible, for example after toggleMessageVisibility.
        setMessageInputVisible(false);
        // This must be copied before initContentSelectorPanel runs at the end of the constructor,
        // because that method reads it.
        _showMultiWikiSelector = _builder._showMultiWikiSelector;
        // The call order fixes the list indices: PERSON is item 0 and ENTITY is item 1. If
        // _selectedType is ENTITY, the second call selects index 2 - 1 = 1.
        addSelection(_builder._processConstants.getProcessPersonListItemText(),
                PopupSuggestSelectionType.PERSON);
        addSelection(
                _builder._processConstants.getProcessMembersOfEntityMenuItemText(),
                PopupSuggestSelectionType.ENTITY);

        _onSuggestionSelectHandler =
                event -> _builder._presenter.handleAddClick();
        // The presenter is told the new type only when one is resolved from the selected list
        // item.
        _typeSelection.addChangeHandler(event -> {
            PopupSuggestSelectionType type = getCurrentSelectionType();
            if (type != null) {
                _builder._presenter.handleSuggestSelectionChange(type);
            }
        });
        _submitButton.addClickHandler(event -> _builder._presenter.handleSubmit());
        _submitButton.setText(_builder._processConstants.getSubmitButtonText());

        // Closing hides the popup directly without notifying the presenter.
        _closeButton.addClickHandler(event -> hide());
        // The content selector is built only when labels were given, and it starts collapsed.
        // _contentCheckBoxes is filled only on this path and stays empty otherwise.
        if (!CollectionUtil.isEmpty(_builder._contentSelectorLabels)) {
            _contentSelectionPanel.setVisible(false);
            _contentSelectionPanel.add(initContentSelectorPanel());
        } else {
            hideEditorComponentSelector();
        }
    }

    /**
     * The enum's toString is stored as the item value, and getCurrentSelectionType turns it back
     * with valueOf. That round trip works only while toString returns the constant's name.
     */
    private void addSelection(@Nonnull String text,
        @Nonnull PopupSuggestSelectionType value) {
        _typeSelection.addItem(text, value.toString());
        if (_builder._selectedType == value) {
            _typeSelection
                    .setSelectedIndex(_typeSelection.getItemCount() - 1);
        }
    }

    /**
     * UiBinder calls this factory to create _selectedPersonListWidget from the template, so the
     * list is built with a reference to this popup.
     */
    @Nonnull
    @UiFactory
    public PersonPopupPagingList createInvitationPopupPagingList() {
        return new PersonPopupPagingList(this);
    }

    @Override
    public void setMessageInputVisible(boolean visible) {
        _message.setVisible(visible);
        // Focus follows visibility: showing the box focuses it, and hiding it also removes focus.
        _message.setFocus(visible);
    }

    @Override
    public void setMessageLinkText(String text) {
        _hideShowMessageLink.setText(text);
    }

    @Override
    public void clearMessageText() {
        // Clears only the text; the box keeps its current visibility.
        _message.setText("");
    }

    @UiHandler("_hideShowMessageLink")
    public void handleHideShowMessageLinkClick(@Nonnull final ClickEvent event) {
        _builder._presenter.toggleMessageVisibility();
    }

    @Override
    public void updatePersonPager() {
        // Refreshes the pager of the person list, for example after the presenter has changed the
        // selected persons.
        _selectedPersonListWidget.getPager().update();

    }

    @Override
    public void hide() {
        // Also the target of the close button handler.
        super.hide();
    }

    @Override
    public String getMessageText() {
        return _message.getText();
    }

    private void initSelector() {
        // Clearing the suggest container is all that showPersonSelector does here.
        _suggestBoxDiv.clear();
    }

    @Override
    public void showPersonSelector() {
        initSelector();
    }

    @Override
    public PersonPopupPagingList getPersonListWidget() {
        return _selectedPersonListWidget;
    }

    @Override
    public void displayLoadingDialog(final boolean show) {
        // A single LoadingDialog instance is reused for every show and hide.
        if (show) {
            _loadingDialog.show();
        } else {
            _loadingDialog.hide();
        }
    }

    @Override
    public void resetSelectorValues() {
        // The emails field is not created in the constructor, so it may be null and is then
        // skipped.
        if (this._emailsInputField != null) {
            this._emailsInputField.setValue(null, false);
        }
    }

    @Override
    public String getSelectedEntityName() {
        return "";
    }

    @Override
    public void showCentered() {
        // center() positions the popup in the middle of the window and shows it.
        center();
    }

    @Override
    public EntityId getSelectedEntityId() {
        return null;
    }

    @Override
    public void setAddContentLinkText(final String text) {
        _hideShowAddContentLink.setText(text);
    }

    @UiHandler("_hideShowAddContentLink")
    public void handleHideShowAddContentLinkClick(
            @Nonnull final ClickEvent event) {
        // Visibility is decided by the presenter, which is expected to call
        // setAddContentSelectorVisible.
        _builder._presenter.toggleContentSelectorVisibility();
    }

    @Override
    public void setAddContentSelectorVisible(boolean visible) {
        _contentSelectionPanel.setVisible(visible);
    }

    @Override
    public void resetAllContentSelectors() {
        // Unticks every content checkbox. With no labels the list is empty and nothing happens.
        for (CheckBox checkBox: _contentCheckBoxes) {
            checkBox.setValue(Boolean.FALSE);
        }
    }

    /**
     * Builds one row per label entry in the map's iteration order (ImmutableMap keeps insertion
     * order). Each checkbox is named after its key's toString and reports changes to the
     * presenter. For example, two labels give two rows and a checkbox list of size 2.
     */
    @Nonnull
    private FlowPanel initContentSelectorPanel() {
        FlowPanel resultPanel = new FlowPanel();

        ImmutableList.Builder<CheckBox> checkBoxes = ImmutableList.builder();
        for (final Map.Entry<EditorComponentOrder, String> entry : _builder._contentSelectorLabels
                .entrySet()) {
            final CheckBox checkBox = new CheckBox(entry.getValue());
            checkBox.setName(entry.getKey().toString());
            // The entry and checkBox are final per iteration, so each lambda reports its own key
            // together with that checkbox's new value.
            checkBox.addValueChangeHandler(event -> _builder._presenter
                    .handleContentSelectionChange(entry.getKey(),
                            checkBox.getValue()));

            final FlowPanel flowPanel = new FlowPanel();
            flowPanel.addStyleName("checkbox-inline-label");
            flowPanel.add(checkBox);
            // Only the MULTI_WIKI entry gets extra content: a section hint when allowed, otherwise
            // a disabled checkbox with an info tooltip.
            if (entry.getKey() == EditorComponentOrder.MULTI_WIKI) {
                if (_showMultiWikiSelector) {
                    final InlineLabel sectionHintLabel =
                            new InlineLabel(
                                I18nMediator.MULTI_WIKI.firstSection());
                    sectionHintLabel.addStyleName("multi-wiki-section-hint");
                    flowPanel.add(sectionHintLabel);
                } else {
                    // A disabled checkbox cannot be ticked by the user, so the presenter receives
                    // no user change for MULTI_WIKI in this case.
                    checkBox.setEnabled(false);
                    JucoTooltip tooltip = new JucoTooltip(
                            I18nMediator.MULTI_WIKI.cannotSelectMultiWikiSectionHint());
                    tooltip.add(new Icon(IconType.INFO_SIGN));
                    tooltip.addStyleDependentName("tooltip-icon");
                    flowPanel.add(tooltip);
                }
            }

            checkBoxes.add(checkBox);
            resultPanel.add(flowPanel);
        }

        // The list is assigned only after the loop, so resetAllContentSelectors sees exactly the
        // checkboxes just built.
        _contentCheckBoxes = checkBoxes.build();

        return resultPanel;
    }

    /**
     * The panel, its toggle link and its label are all hidden, so the user has no way to open the
     * content selector.
     */
    private void hideEditorComponentSelector() {
        _contentSelectionPanel.setVisible(false);
        _hideShowAddContentLink.setVisible(false);
        _contentSelectorLabelPanel.setVisible(false);
    }

    /**
     * Entry point: obtain a builder, set the options, then call build() once to get the view.
     */
    @Nonnull
    public static EntityInviteOrRecommendView.Builder builder(
            @Nonnull final EntityInviteOrRecommendView.Presenter presenter,
            @Nonnull final EntityConstants entityConstants,
            @Nonnull final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants processConstants) {
        return new MultiPersonSelectViewBuilderImpl(presenter,
                entityConstants,
                processConstants);
    }

    @Override
    public PopupSuggestSelectionType getCurrentSelectionType() {
        // This assumes an item is selected; both entries are added in the constructor. An unknown
        // value string makes valueOf throw IllegalArgumentException.
        String selectedValueString = _typeSelection
                .getValue(_typeSelection.getSelectedIndex());
        Optional<PopupSuggestSelectionType> selectedValue = Optional.of(PopupSuggestSelectionType
                .valueOf(selectedValueString));
        return selectedValue.get();
    }
}
