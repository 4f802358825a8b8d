package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Configures one component of an entity page in the entity settings: whether it is shown and,
 * where allowed, a title of its own. The configuration entered is read back with
 * {@link #getConfig()}.
 */
@ParametersAreNonnullByDefault
public class ComponentConfiguratorWidget extends Composite {

    private final ComponentPositionConfig _component;
    private final ComponentConfigurationEntityEditModel _entityEditModel;
    private final CheckBox _visible = new CheckBox();
    @CheckForNull
    private final TextBox _customizedTitle;

    private ComponentConfiguratorWidget(final String title, final ComponentPositionConfig component,
            final ComponentConfigurationEntityEditModel entityEditModel, final boolean titleEditable) {
        _component = component;
        _entityEditModel = entityEditModel;

        final FlowPanel container = new FlowPanel();
        container.addStyleName("component-configurator");
        final Label titleLabel = new Label(title);
        titleLabel.addStyleName("component-configurator-title");
        container.add(titleLabel);

        _visible.setText(I18nMediator.BASIC_CONSTANTS.show());
        _visible.setValue(Boolean.valueOf(component.isVisible()));
        container.add(_visible);

        if (titleEditable) {
            _customizedTitle = new TextBox();
            _customizedTitle.addStyleName("component-configurator-customized-title");
            _customizedTitle.getElement().setAttribute("placeholder", title);
            _customizedTitle.setValue(component.getCustomizedTitle());
            container.add(_customizedTitle);
        } else {
            _customizedTitle = null;
        }
        initWidget(container);
    }

    /**
     * A configurator for a component that is open for everybody who may see the entity, so it
     * has no settings for the roles it is shown to.
     *
     * @param titleEditable whether the component may get a title of its own
     */
    @Nonnull
    public static ComponentConfiguratorWidget withoutRoleConfig(final String title,
            final ComponentPositionConfig component, final ComponentConfigurationEntityEditModel entityEditModel,
            final boolean titleEditable) {
        return new ComponentConfiguratorWidget(title, component, entityEditModel, titleEditable);
    }

    @Nonnull
    public ComponentConfigurationEntityEditModel getEntityEditModel() {
        return _entityEditModel;
    }

    /**
     * @return the configuration of the component with the values entered; type, position, order
     *         and roles stay as they were
     */
    @Nonnull
    public ComponentPositionConfig getConfig() {
        final String customizedTitle = _customizedTitle != null ? _customizedTitle.getValue()
            : _component.getCustomizedTitle();
        return new ComponentPositionConfig(_component.getType(), _component.getPosition(), _component.getOrder(),
            Boolean.TRUE.equals(_visible.getValue()), _component.getOpenFor(),
            _component.getAvailableRolesToOpenFor(), StringUtil.isBlank(customizedTitle) ? null : customizedTitle);
    }
}
