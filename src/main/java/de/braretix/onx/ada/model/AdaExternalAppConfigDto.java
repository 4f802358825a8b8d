/*
 * Configuration of one external app for one tenant, deserialized from Kafka records whose key
 * starts with the external prefix and then saved by the service. Beyond the shared AdaAppConfigDto
 * fields, it carries the target URL, how that URL opens and the set of client kinds. Every JSON
 * field is required. The tenant id is parsed in the constructor, and everything else is stored as
 * received.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;
import java.util.Set;

public class AdaExternalAppConfigDto implements AdaAppConfigDto {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _name;
    private final String _url;
    /**
     * Returned through getColor from the shared interface. The core DTO additionally keeps a
     * separate home screen color, which this type has no equivalent for.
     */
    private final String _color;
    private final boolean _active;
    private final AdaAppIconDto _icon;
    private final OpenUrlIn _openUrlIn;
    private final List<AdaAppPlacementDto> _placements;
    /**
     * Jackson reads this from the JSON as a collection of enum names; the comma-string helpers in
     * AdaExternalAppConfigClient are not involved in this mapping.
     */
    private final Set<AdaExternalAppConfigClient> _clients;

    @JsonCreator
    public AdaExternalAppConfigDto(final @JsonProperty(value = "id", required = true) AdaAppId id,
            final @JsonProperty(value = "tenantId", required = true) String tenantId,
            final @JsonProperty(value = "name", required = true) String name,
            final @JsonProperty(value = "url", required = true) String url,
            final @JsonProperty(value = "color", required = true) String color,
            final @JsonProperty(value = "active", required = true) boolean active,
            final @JsonProperty(value = "icon", required = true) AdaAppIconDto icon,
            final @JsonProperty(value = "openUrlIn", required = true) OpenUrlIn openUrlIn,
            final @JsonProperty(value = "placements", required = true) List<AdaAppPlacementDto> placements,
            final @JsonProperty(value = "clients", required = true) Set<AdaExternalAppConfigClient> clients) {
        _id = id;
        // An unparsable tenant id throws, which Jackson reports as a mapping failure; the consumer
        // then logs it and drops the record.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        _name = name;
        _url = url;
        _color = color;
        _active = active;
        _icon = icon;
        _openUrlIn = openUrlIn;
        // The placements list and clients set are kept by reference, the same way the other DTOs
        // keep their collections.
        _placements = placements;
        _clients = clients;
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

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    public AdaAppIconDto getIcon() {
        return _icon;
    }

    @Override
    public List<AdaAppPlacementDto> getPlacements() {
        return _placements;
    }

    public Set<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    public String getUrl() {
        return _url;
    }

    @Override
    public String getName() {
        return _name;
    }

    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("name", _name)
                .add("url", _url)
                .add("homeScreenAppColor", _color)
                .add("active", _active)
                .add("icon", _icon)
                .add("openUrlIn", _openUrlIn)
                .add("placements", _placements.toString())
                .add("clients", _clients.toString())
                .toString();
    }
}
