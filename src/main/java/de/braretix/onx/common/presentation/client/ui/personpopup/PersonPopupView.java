package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The content of the popup shown for a person: the person's name and image.
 */
@ParametersAreNonnullByDefault
public interface PersonPopupView extends IsWidget {

    void setName(PersonTeaserModel person);

    void setImage(PersonTeaserModel person);
}
