/*
 * Shows, in an auto-hiding popup, the names of persons who hold a role in an entity through
 * inheritance, with a count of those left out. togglePopup hides an open popup. Otherwise it sends
 * a request limited by MAX_PERSONS and fills the popup when the answer arrives.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.shared.EntityMemberRemoteServiceAsync;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Overlay listing the persons who have a role in an entity through inheritance from its parents.
 * It opens below the widget that was clicked; a second click closes it.
 */
@ParametersAreNonnullByDefault
public class InheritsPersonListOverlayPresenter {

    /**
     * The overlay shows at most this many persons.
     */
    private static final int MAX_PERSONS = 50;

    /**
     * Auto-hide lets a click outside the popup close it as well.
     */
    private final PopupPanel _popup = new PopupPanel(true);

    public InheritsPersonListOverlayPresenter() {
        _popup.addStyleName("inherits-person-list-overlay");
    }

    public void togglePopup(final EntityId entityId, final InheritsRole inheritsRole,
            final boolean includeInheritWithTypeNone, final Widget anchor) {
        if (_popup.isShowing()) {
            _popup.hide();
            return;
        }
        // 0 and MAX_PERSONS are passed as the range of the request. includeInheritWithTypeNone is
        // forwarded unchanged.
        service().getInheritPersons(entityId, inheritsRole, includeInheritWithTypeNone, 0, MAX_PERSONS,
            new ErrorHandlingAsyncCallback<ListAndCount<PersonTeaserModel>>() {

                @Override
                public void handleSuccess(final ListAndCount<PersonTeaserModel> result) {
                    final FlowPanel content = new FlowPanel();
                    // The result is iterated directly, and each person becomes one label with the
                    // full name.
                    for (final PersonTeaserModel person : result) {
                        content.add(new Label(person.getFullName()));
                    }
                    // Tells how many more there are than shown.
                    if (result.getMaxCount() > result.size()) {
                        // For example, a maximum count of 73 with 50 persons returned adds the
                        // label "+23". When every person is shown, no label is added.
                        content.add(new Label("+" + (result.getMaxCount() - result.size())));
                    }
                    _popup.setWidget(content);
                    // Shown next to the anchor only after the content is set.
                    _popup.showRelativeTo(anchor);
                }
            });
    }

    @Nonnull
    private static EntityMemberRemoteServiceAsync service() {
        return ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService();
    }
}
