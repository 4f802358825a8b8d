/*
 * Holds a tenant's display and permission settings and turns them into a JSON string for a topic
 * message. The constructor is private, so instances are made only through the nested Builder. Its
 * setters chain, and build copies the builder's current field values into a new DTO. Only the
 * tenant id has a getter. Everything else leaves the object only through toTopicJson or toString.
 */
package de.braretix.onx.server.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONArray;
import org.json.JSONObject;

@ParametersAreNonnullByDefault
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public final class TenantKafkaDto {
    private final TenantId _tenantId;
    private final String _name;
    private final String _globalHighlightColor;
    private final String _logoId;
    /**
     * Manager profile ids stored in their string form, already converted by the builder.
     */
    private final List<String> _managers;
    /**
     * Colours keyed by app. This is the same map instance that was given to the builder.
     */
    private final Map<CoreApp, String> _appColors;
    private final Map<CoreApp, Boolean> _hasManualPermissions;

    @SuppressWarnings("ParameterNumber")
    private TenantKafkaDto(
        final TenantId tenantId,
        final String name,
        final String globalHighlightColor,
        final String logoId,
        final List<String> managers,
        final Map<CoreApp, String> appColors,
        final Map<CoreApp, Boolean> hasManualPermissions) {
        _tenantId = tenantId;
        _name = name;
        _globalHighlightColor = globalHighlightColor;
        _logoId = logoId;
        _managers = managers;
        _appColors = appColors;
        _hasManualPermissions = hasManualPermissions;
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    /**
     * Any setter that is never called leaves its field null, and build does no validation. The
     * same builder can be reused, and each build takes a snapshot of the field values at that
     * moment. Lists and maps are passed on as references, not copied.
     */
    public static class Builder {
        private TenantId _tenantId;
        private String _name;
        private String _globalHighlightColor;
        private String _logoId;
        private List<String> _managers;
        private Map<CoreApp, String> _appColors;
        private Map<CoreApp, Boolean> _hasManualPermissions;

        public TenantKafkaDto build() {
            return new TenantKafkaDto(
                _tenantId,
                _name,
                _globalHighlightColor,
                _logoId,
                _managers,
                _appColors,
                _hasManualPermissions);
        }

        public Builder setTenantId(final TenantId tenantId) {
            _tenantId = tenantId;
            return this;
        }

        public Builder setName(final String name) {
            _name = name;
            return this;
        }

        public Builder setGlobalHighlightColor(final String globalHighlightColor) {
            _globalHighlightColor = globalHighlightColor;
            return this;
        }

        public Builder setLogoId(@Nullable final String logoId) {
            _logoId = logoId;
            return this;
        }

        /**
         * Converts each ProfileId with asString while setting, so the DTO holds strings only. An
         * empty list gives an empty list, and a null list throws from the stream call.
         */
        public Builder setManagers(final List<ProfileId> managers) {
            _managers = managers
                .stream()
                .map(ItemId::asString)
                .collect(Collectors.toList());
            return this;
        }

        public Builder setAppColors(final Map<CoreApp, String> appColors) {
            _appColors = appColors;
            return this;
        }

        public Builder setHasManualPermissions(final Map<CoreApp, Boolean> hasManualPermissions) {
            _hasManualPermissions = hasManualPermissions;
            return this;
        }
    }

    /**
     * The key "id" holds the tenant id's string form, so a null tenant id throws here. In
     * org.json, putting a null value removes that key, so a null name, colour or logoId is left
     * out of the output rather than written as null. The maps become nested objects whose keys are
     * the CoreApp values' string forms.
     */
    public String toTopicJson() {
        return new JSONObject().put("id", _tenantId.asString())
            .put("name", _name)
            .put("globalHighlightColor", _globalHighlightColor)
            .put("logoId", _logoId)
            .put("managers", new JSONArray(_managers))
            .put("appColors", _appColors)
            .put("hasManualPermissions", _hasManualPermissions)
            .toString();
    }

    @Override
    public String toString() {
        return
            "TenantKafkaDto{" +
                "_tenantId=" + _tenantId +
                ", _name='" + _name + '\'' +
                ", _globalHighlightColor='" + _globalHighlightColor + '\'' +
                ", _logoId='" + _logoId + '\'' +
                ", _managers=" + _managers +
                ", _appColors=" + _appColors +
                ", _hasManualPermissions=" + _hasManualPermissions +
                '}';
    }
}
