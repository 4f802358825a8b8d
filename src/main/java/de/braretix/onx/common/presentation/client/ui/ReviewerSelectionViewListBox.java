/*
 * A dropdown reviewer selector: it builds a list box whose first entry is a placeholder, turns the
 * selected string into a PersonId, and forwards each change to the presenter. The superclass
 * receives the presenter, client factory, entity id and review stage. createPersonSelector must
 * run before reset, getValue or resetToDefault, because those read _personListBox and it is
 * assigned only there.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class ReviewerSelectionViewListBox extends AbstractReviewerSelectionView {

    /**
     * Placeholder entry at index 0. getValue compares against it ignoring case and returns null
     * for it, meaning no reviewer is chosen.
     */
    private static final String EMPTY_ITEM = "--";

    private static final int MAX_REVIEWER_IN_LIST = 100;

    private ListBox _personListBox;

    public ReviewerSelectionViewListBox(@Nonnull final Presenter presenter,
                                        @Nonnull final ClientFactory clientFactory,
                                        @Nonnull final EntityId entityId,
                                        final int reviewStage) {
        super(presenter, clientFactory, entityId, reviewStage);
    }

    @Override
    public void reset() {
        // Index 0 is the placeholder added first in createPersonSelector, so this clears the
        // choice instead of picking a person.
        _personListBox.setSelectedIndex(0);
    }

    @Override
    public PersonId getValue() {
        final String value = _personListBox.getValue();

        // For example, "--" or no value yields null. Any other string goes to PersonId.parse,
        // which must accept it.
        if (value == null || EMPTY_ITEM.equalsIgnoreCase(value)) {
            return null;
        }
        return PersonId.parse(value);
    }

    @Override
    public void resetToDefault() {
        // _defaultSelection is inherited; when it is null the current selection stays as it is.
        // Matching uses the id's string form, the same form getValue parses back.
        if (_defaultSelection != null) {
            _personListBox.setSelectedValue(_defaultSelection.getId().toString());
        }
    }

    @Override
    @Nonnull
    protected Widget createPersonSelector() {
        _personListBox = new ListBox();
        _personListBox.addItem(EMPTY_ITEM);

        _personListBox.setVisible(true);
        _personListBox.setVisible(true);
        _personListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(final ChangeEvent event) {
                // The presenter gets the parsed PersonId, or null while the placeholder is
                // selected.
                _presenter.valueChanged(getValue());
            }
        });

        // The default is applied only after the placeholder item exists, so with no default the
        // placeholder remains the box's first entry.
        resetToDefault();
        return _personListBox;
    }
}
