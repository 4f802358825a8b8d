package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.Person;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dialog in which the user collects a set of persons. The persons are kept in the order they were
 * added.
 */
@ParametersAreNonnullByDefault
public abstract class PersonSelectPopup extends DialogBox {

    private final Set<Person> _selectedPersons = new LinkedHashSet<>();

    /**
     * @param autoHide whether a click outside the dialog closes it
     * @param modal whether the dialog blocks the page behind it
     */
    protected PersonSelectPopup(final ImmutableSet<Person> initialSelectedPersons, final boolean autoHide,
            final boolean modal) {
        super(autoHide, modal);
        _selectedPersons.addAll(initialSelectedPersons);
        setGlassEnabled(modal);
        addStyleName("person-select-popup");
    }

    protected void setContent(final Widget content) {
        setWidget(content);
    }

    @Nonnull
    public ImmutableSet<Person> getSelectedPersons() {
        return ImmutableSet.copyOf(_selectedPersons);
    }

    /**
     * Persons already selected are kept where they are.
     */
    public void addSelectedPersons(final Iterable<Person> persons) {
        for (final Person person : persons) {
            _selectedPersons.add(person);
        }
    }

    public void removeSelectedPerson(final Person person) {
        _selectedPersons.remove(person);
    }
}
