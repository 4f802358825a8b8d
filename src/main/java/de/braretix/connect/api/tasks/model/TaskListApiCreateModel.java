/*
 * Holds the request body for creating a task list: a required name and an optional map from
 * profile role to the task right that role gets.
 */
package de.braretix.connect.api.tasks.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.tasks.authorization.TaskRight;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListApiCreateModel {

    private final String _name;

    private final Map<ProfileRole, TaskRight> _permissions;

    TaskListApiCreateModel(
            @JsonProperty(value = "name", required = true) String name,
            @JsonProperty(value = "permissions", required = false) Map<ProfileRole, TaskRight> permissions) {
        // A missing map becomes an empty ImmutableMap, so getPermissions never returns null. A
        // supplied map is kept as the same instance, not copied.
        _permissions = permissions == null ? ImmutableMap.of() : permissions;
        // trim() throws NullPointerException on a null name and turns a name of only spaces into
        // an empty string.
        _name = name.trim();
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public Map<ProfileRole, TaskRight> getPermissions() {
        return _permissions;
    }

}
