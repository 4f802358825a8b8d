/*
 * Configuration of one built-in app for one tenant, as carried by Kafka records whose key starts
 * with "APP," but not the external prefix. Besides the fields shared through AdaAppConfigDto, it
 * holds a home screen color, a default name and the CoreApp that the incoming type string maps to.
 * All values arrive through the Jackson creator. The tenant id and type are converted there, and
 * the remaining values are stored as given.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

public class AdaCoreAppConfigDto implements AdaAppConfigDto {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _color;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final AdaAppIconDto _icon;
    private final CoreApp _app;
    private final String _name;
    private final String _nameDefault;
    private final List<AdaAppPlacementDto> _placements;

    @JsonCreator
    public AdaCoreAppConfigDto(final @JsonProperty(value = "id", required = true) AdaAppId id,
            final @JsonProperty(value = "tenantId", required = true) String tenantId,
            final @JsonProperty(value = "color", required = true) String color,
            final @JsonProperty(value = "homeScreenAppColor") String homeScreenAppColor,
            final @JsonProperty(value = "active", required = true) Boolean active,
            final @JsonProperty(value = "icon", required = true) AdaAppIconDto icon,
            final @JsonProperty(value = "type", required = true) String type,
            final @JsonProperty(value = "name", required = true) String name,
            final @JsonProperty(value = "nameDefault", required = true) String nameDefault,
            final @JsonProperty(value = "placements", required = true) List<AdaAppPlacementDto> placements) {
        _id = id;
        // An unparsable tenant id throws, which fails mapping of the whole message.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        _color = color;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _icon = icon;
        // Converting here means an unknown type rejects the record at mapping time rather than
        // later.
        _app = convertToCoreApp(type);
        _name = name;
        _nameDefault = nameDefault;
        _placements = placements;
    }

    /**
     * Maps the message type to the app switcher CoreApp. "CHAT" becomes CONVERSATIONS and
     * "CONNECT" becomes SOCIAL. Any other value must equal a constant name exactly, case included,
     * or valueOf throws IllegalArgumentException. For example, "SOCIAL" passes through unchanged,
     * while "social" throws.
     */
    private CoreApp convertToCoreApp(final String type) {
        if (type.equals("CHAT")) {
            return CoreApp.CONVERSATIONS;
        } else if (type.equals("CONNECT")) {
            return CoreApp.SOCIAL;
        } else {
            return CoreApp.valueOf(type);
        }
    }

    @Override
    public AdaAppId getId() {
        return _id;
    }

    @Override
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public String getColor() {
        return _color;
    }

    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    public AdaAppIconDto getIcon() {
        return _icon;
    }

    public CoreApp getApp() {
        return _app;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getNameDefault() {
        return _nameDefault;
    }

    @Override
    public List<AdaAppPlacementDto> getPlacements() {
        return _placements;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("color", _color)
                .add("homeScreenAppColor", _homeScreenAppColor)
                .add("active", _active)
                .add("icon", _icon)
                .add("app", _app)
                .add("name", _name)
                .add("nameDefault", _nameDefault)
                .add("placements", _placements.toString())
                .toString();
    }
}
