package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Image on the left, name on the right. Setting a value again replaces the one shown before.
 */
@ParametersAreNonnullByDefault
public class PersonPopupViewImpl extends Composite implements PersonPopupView {

    private final FlowPanel _imagePanel = new FlowPanel();

    private final FlowPanel _namePanel = new FlowPanel();

    public PersonPopupViewImpl() {
        final FlowPanel container = new FlowPanel();
        container.addStyleName("person-popup");
        _imagePanel.addStyleName("person-popup-image");
        _namePanel.addStyleName("person-popup-name");
        container.add(_imagePanel);
        container.add(_namePanel);
        initWidget(container);
    }

    @Override
    public void setName(final PersonTeaserModel person) {
        _namePanel.clear();
        // The plain profile link is used, so the name inside the popup does not open another popup.
        _namePanel.add(PersonUtil.profileLink(PersonUtil.fullName(person), person));
    }

    @Override
    public void setImage(final PersonTeaserModel person) {
        _imagePanel.clear();
        _imagePanel.add(PersonUtil.createImage(person, ImageSize.NORMAL));
    }
}
