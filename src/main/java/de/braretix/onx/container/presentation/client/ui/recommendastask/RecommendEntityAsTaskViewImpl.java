/*
 * Builds a modal recommendation dialog whose body the caller assembles by calling the add methods;
 * each appends one widget to the modal content in call order and returns a handle for reading or
 * controlling it. Plain inputs come from ValueInputs, while the entity and person search fields
 * pair a JCSuggestBox with a private selection handler. That handler is registered on the box for
 * selection events and is also returned as the field's ValueInput. It records the id from the
 * chosen suggestion, notifies listeners and empties the query text. The footer button only
 * forwards clicks to the caller's SubmitHandler.
 */
package de.braretix.onx.container.presentation.client.ui.recommendastask;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.input.ValueChangeHandler;
import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.presentation.client.ui.input.ValueInputs;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.EntitySolrSuggestOracle;
import de.braretix.onx.searchnew.presentation.client.PersonSolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RecommendEntityAsTaskViewImpl implements RecommendEntityAsTaskView {
    /**
     * Upper bound on suggestions listed in each search box popup, applied through setLimit in both
     * search field builders.
     */
    private static final int SUGGESTION_LIMIT = 8;
    private final JCModalBox _modalBox;
    private final EntityConstants _i18n;
    private final BasicConstants _basicI18n;

    /**
     * Only the modal box is created here, titled with the recommend text; its content stays empty
     * until the add methods are called.
     */
    public RecommendEntityAsTaskViewImpl(final EntityConstants i18n, final BasicConstants basicI18n) {
        _i18n = i18n;
        _basicI18n = basicI18n;
        _modalBox = new JCModalBox(_i18n.recommend());
    }

    /**
     * Returns a new label that starts hidden and carries the error-message style, so it takes up
     * no space until someone makes it visible.
     */
    @Nonnull
    private Label errorLabel() {
        final Label error = new Label();
        error.setVisible(false);
        error.addStyleName("error-message");
        return error;
    }

    /**
     * The text box is prefilled with the given value and appended below whatever was added before,
     * so call order decides layout.
     */
    @Override
    public ValueInput<String> addInputField(final String placeholder, final String prefill) {
        final ValueInput<String> valueInput = ValueInputs.createTextBox(placeholder, prefill);
        _modalBox.getContent().add(valueInput);
        return valueInput;
    }

    @Override
    public ValueInput<String> addTextarea(final String placeholder) {
        final ValueInput<String> textarea = ValueInputs.createTextTextarea(placeholder);
        _modalBox.getContent().add(textarea);
        return textarea;
    }

    /**
     * The returned input reports an Integer as produced by ValueInputs.createDropdown for the
     * given options.
     */
    @Override
    public ValueInput<Integer> addDropdown(final String... options) {
        final ValueInput<Integer> dropdown = ValueInputs.createDropdown(options);
        _modalBox.getContent().add(dropdown);
        return dropdown;
    }

    /**
     * The pager gets the basic constants for its remove link text and starts hidden; it loads
     * nothing on creation, so nothing shows until refreshPage is called on the returned pager.
     */
    @Override
    public <T> EditablePager addPager(final EditablePager.PagerDataProvider<T> dataProvider) {
        final SimpleEditablePager<T> pager = new SimpleEditablePager<>(dataProvider, _basicI18n);
        _modalBox.getContent().add(pager);
        return pager;
    }



    /**
     * The click handler only calls onSubmit; it neither hides the dialog nor touches the inputs,
     * so closing and validation are left to the submit handler. Each call adds a cancel link and
     * another button.
     */
    @Override
    public void addFooter(final String buttonText, final SubmitHandler submitHandler) {
        final JCButton btn = new JCButton(buttonText);
        btn.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                submitHandler.onSubmit();
            }
        });
        _modalBox.addCancelLink(_i18n.cancel());
        _modalBox.getFooter().add(btn);
    }

    @Override
    public void show() {
        _modalBox.show();
    }

    @Override
    public void hide() {
        _modalBox.hide();
    }

    @Override
    public void showProgressIndicator() {
        _modalBox.showProgressIndicator(true);
    }

    @Override
    public void hideProgressIndicator() {
        _modalBox.showProgressIndicator(false);
    }

    @Override
    public void error(final String message) {
        _modalBox.error(message);
    }

    @Override
    public void clearErrors() {
        _modalBox.clearErrors();
    }

    /**
     * Adapts a suggest box to ValueInput<EntityId>: the selected id changes only through
     * onSelection, and get() returns null until the first matching suggestion is chosen.
     */
    @ParametersAreNonnullByDefault
    private static final class EntitySelectionHandler implements SelectionHandler<SuggestOracle.Suggestion>,
            ValueInput<EntityId> {

        /**
         * Keeps the last chosen id; typing new text into the box does not reset it.
         */
        private EntityId _selectedEntityId;

        private final JCSuggestBox _searchBox;

        /**
         * Listeners called in registration order on each accepted selection.
         */
        private final ArrayList<ValueChangeHandler<EntityId>> _valueChangeHandlers = new ArrayList<>();

        public EntitySelectionHandler(final JCSuggestBox searchBox) {
            _searchBox = searchBox;
        }

        @Override
        public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
            // Selections that are not DataSuggestion instances, or whose data is not an
            // EntitySuggest, are ignored and leave the stored id unchanged.
            final SuggestOracle.Suggestion selectedItem = event.getSelectedItem();
            if (selectedItem instanceof DataSuggestion) {
                final Object suggestionData = ((DataSuggestion) selectedItem).getData();
                if (suggestionData instanceof EntitySuggest) {
                    _selectedEntityId = ((EntitySuggest) suggestionData).getId();
                    // Listeners run before the query text is cleared, so they see the box as it
                    // was when the choice was made.
                    for (final ValueChangeHandler<EntityId> handler : _valueChangeHandlers) {
                        handler.onSelect(_selectedEntityId);
                    }
                    // remove query from search box
                    _searchBox.setText("");
                }

            }
        }

        @Override
        public EntityId get() {
            return _selectedEntityId;
        }

        /**
         * The id cannot be set from outside; any call throws IllegalStateException.
         */
        @Override
        public void set(final EntityId value) {
            throw new IllegalStateException("set() is not implemented for EntitySelectionHandler");
        }

        /**
         * The registration removes by equality, so a handler added twice is called twice and each
         * removeHandler call drops one occurrence.
         */
        @Override
        public HandlerRegistration addChangeHandler(final ValueChangeHandler<EntityId> handler) {
            _valueChangeHandlers.add(handler);
            return new HandlerRegistration() {

                @Override
                public void removeHandler() {
                    _valueChangeHandlers.remove(handler);
                }
            };
        }

        @Override
        public void setFocus(final boolean focus) {
            _searchBox.setFocus(focus);
        }

        @Override
        public void error(final String msg) {

        }

        @Override
        public void clearErrors() {

        }

        @Override
        public void setVisible(final boolean visible) {
            _searchBox.setVisible(visible);
        }

        /**
         * Returning the search box widget lets the caller place this input like any other widget.
         */
        @Override
        public Widget asWidget() {
            return _searchBox.asWidget();
        }

        @Override
        public void setEnabled(final boolean enabled) {
            _searchBox.setEnabled(enabled);
        }

    }

    /**
     * Same flow as the entity handler, but it accepts only suggestions whose data is a
     * PersonSuggest and stores its PersonId.
     */
    @ParametersAreNonnullByDefault
    private static final class PersonSelectionHandler implements SelectionHandler<SuggestOracle.Suggestion>,
            ValueInput<PersonId> {

        private PersonId _selectedPersonId;

        private final JCSuggestBox _searchBox;

        private final ArrayList<ValueChangeHandler<PersonId>> _valueChangeHandlers = new ArrayList<>();

        public PersonSelectionHandler(final JCSuggestBox searchBox) {
            _searchBox = searchBox;
        }

        @Override
        public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
            final SuggestOracle.Suggestion selectedItem = event.getSelectedItem();
            if (selectedItem instanceof DataSuggestion) {
                final Object suggestionData = ((DataSuggestion) selectedItem).getData();
                if (suggestionData instanceof PersonSuggest) {
                    _selectedPersonId = ((PersonSuggest) suggestionData).getId();
                    for (final ValueChangeHandler<PersonId> handler : _valueChangeHandlers) {
                        handler.onSelect(_selectedPersonId);
                    }
                    // remove query from search box
                    _searchBox.setText("");
                }

            }
        }

        @Override
        public PersonId get() {
            return _selectedPersonId;
        }

        @Override
        public void set(final PersonId value) {
            throw new IllegalStateException("set() is not implemented for PersonSelectionHandler");
        }

        @Override
        public HandlerRegistration addChangeHandler(final ValueChangeHandler<PersonId> handler) {
            _valueChangeHandlers.add(handler);
            return new HandlerRegistration() {

                @Override
                public void removeHandler() {
                    _valueChangeHandlers.remove(handler);
                }
            };
        }

        @Override
        public void setFocus(final boolean focus) {
            _searchBox.setFocus(focus);
        }

        @Override
        public void error(final String msg) {

        }

        @Override
        public void clearErrors() {

        }

        @Override
        public void setVisible(final boolean visible) {
            _searchBox.setVisible(visible);
        }

        @Override
        public Widget asWidget() {
            return _searchBox.asWidget();
        }

        @Override
        public void setEnabled(final boolean enabled) {
            _searchBox.setEnabled(enabled);
        }
    }

    /**
     * Suggestions are limited to the given entity types through the oracle. The popup gets the
     * jc-modal-box style name, and the handler is wired to the box before the box is added to the
     * dialog.
     */
    @Override
    public ValueInput<EntityId> addEntitySearchField(final ImmutableSet<EntityType> entityTypes) {
        final SuggestOracle oracle = new EntitySolrSuggestOracle(entityTypes, null);
        final JCSuggestBox searchBox = new JCSuggestBox(oracle);
        searchBox.setSuggestPopupStyleName("jc-modal-box", true);
        searchBox.setLimit(SUGGESTION_LIMIT);
        searchBox.setPlaceholder(_i18n.recommendationSearchForEntityLabel());
        searchBox.addStyleName("input");
        final EntitySelectionHandler entitySelectionHandler = new EntitySelectionHandler(searchBox);
        searchBox.addSelectionHandler(entitySelectionHandler);
        _modalBox.getContent().add(searchBox);
        return entitySelectionHandler;
    }

    /**
     * Built the same way as the entity field, with a person suggest oracle and the user search
     * placeholder.
     */
    @Override
    public ValueInput<PersonId> addPersonSearchField() {
        final SuggestOracle oracle = new PersonSolrSuggestOracle();
        final JCSuggestBox searchBox = new JCSuggestBox(oracle);
        searchBox.setSuggestPopupStyleName("jc-modal-box", true);
        searchBox.setLimit(SUGGESTION_LIMIT);
        searchBox.setPlaceholder(_i18n.recommendationSearchForUserLabel());
        searchBox.addStyleName("input");
        final PersonSelectionHandler personSelectionHandler = new PersonSelectionHandler(searchBox);
        searchBox.addSelectionHandler(personSelectionHandler);
        _modalBox.getContent().add(searchBox);
        return personSelectionHandler;
    }
}
