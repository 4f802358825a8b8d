package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the visible parts of a birthday, formatted for the current locale.
 */
@ParametersAreNonnullByDefault
public class BirthdayWidget extends Label {

    public BirthdayWidget(final Birthday birthday) {
        super(birthday.format(ClientFactoryImpl.INSTANCE.dateFormatter()));
        addStyleName("birthday");
    }
}
