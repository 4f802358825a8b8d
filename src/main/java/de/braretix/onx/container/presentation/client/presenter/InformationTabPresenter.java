/*
 * Builds the read-only information panel of one entity once, inside the constructor. fillView
 * reads the description, dates, location and dynamic attributes, and passes each one as a label
 * and a value to addRow. addRow appends a row only when the value is not blank. The panel is never
 * rebuilt, so later changes to the entity show only in a new presenter. Rows appear in the order
 * fillView adds them.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The information tab of an entity: its description, its duration and location, and the values
 * of its dynamic attributes. Rows without a value are left out.
 */
@ParametersAreNonnullByDefault
public class InformationTabPresenter {

    private final ClientFactory _clientFactory;
    private final EntityDetails _entity;
    private final FlowPanel _view = new FlowPanel();

    public InformationTabPresenter(final ClientFactory clientFactory, final EntityDetails entity) {
        _clientFactory = clientFactory;
        _entity = entity;
        _view.addStyleName("entity-information-tab");
        // Filling the panel here means getView returns a complete panel from the first call.
        fillView();
    }

    @Nonnull
    public IsWidget getView() {
        return _view;
    }

    private void fillView() {
        final EntityType type = _entity.getType();
        final EntityClientFactory entityFactory = _clientFactory.entityFactory();
        // Constants are looked up for each entity type, so labels such as duration and location
        // can differ between types.
        final EntityConstants entityConstants = entityFactory.entityConstants(type);
        final DateFormatter dateFormatter = _clientFactory.dateFormatter();

        addRow(_clientFactory.localizedMessages().basicConstants().description(), _entity.getDescription());

        final Date startAt = _entity.getStartAt();
        final Date endAt = _entity.getEndAt();
        // Without a start date no duration row appears, even when an end date is set. With only a
        // start, the row shows one date and time. With both, it shows the start, " - " and the
        // end, each formatted by formatDateTime.
        if (startAt != null) {
            addRow(entityConstants.duration(), dateFormatter.formatDateTime(startAt)
                + (endAt != null ? " - " + dateFormatter.formatDateTime(endAt) : ""));
        }
        addRow(entityConstants.location(), _entity.getLocation());

        // Adds one row per dynamic attribute, in the order the entity lists them. The label is the
        // attribute's name from the type's messages and the value is its translation. An attribute
        // whose translation is blank therefore gets no row.
        for (final EntityDynamicAttributeClientModel attribute : _entity.getDBEntity().getDynamicAttributes()) {
            addRow(entityFactory.getDynamicAttributeMessages(type, attribute.getAttributeId())
                .name(attribute.getAttributeId()), entityFactory.getDynamicAttributeTranslation(type, attribute));
        }
    }

    private void addRow(final String label, @Nullable final String value) {
        // Blank values are dropped here, so callers may pass null or empty text without checking
        // first.
        if (StringUtil.isBlank(value)) {
            return;
        }
        final FlowPanel row = new FlowPanel();
        row.addStyleName("entity-information-row");
        final Label labelWidget = new Label(label);
        labelWidget.addStyleName("entity-information-label");
        final Label valueWidget = new Label(value);
        valueWidget.addStyleName("entity-information-value");
        // The label comes before the value in each row, and each carries its own style name.
        row.add(labelWidget);
        row.add(valueWidget);
        _view.add(row);
    }
}
