package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Generic person import model, based on {@link PersonImportModel}
 */
@ParametersAreNonnullByDefault
public class GenericPersonImportModel extends PersonImportModel<String> {

    /**
     * {@link ListMultimap} for all a given persons fields from the import.
     */
    private final ListMultimap<String, String> _personFields;

    /**
     * list of javapermission roles derived from import.
     */
    private final ImmutableSet<String> _roles;

    /**
     * true if the person's use of the system is blocked, false if it isn't, <code>null</code> to ignore this in the
     * import.
     */
    private final Boolean _blockUser;

    /**
     * @param externalId
     *            externalId from import
     * @param personFields
     *            see {@link #_personFields}
     * @param roles
     *            see {@link #_roles}
     * @param blockUser
     *            see {@link #_blockUser}
     */
    public GenericPersonImportModel(String externalId, TenantId tenantId, ListMultimap<String, String> personFields,
            ImmutableSet<String> roles, @Nullable Boolean blockUser) {
        // Starts from a new, empty DBPerson. Person data exists only in _personFields until an
        // importer copies it across.
        super(new DBPerson(), externalId, tenantId);
        _personFields = personFields;
        _roles = roles;
        // Tri-state: true blocks the user, false unblocks them, and null leaves the current state
        // unchanged.
        _blockUser = blockUser;
    }

    @Nonnull
    public ImmutableSet<String> getRoles() {
        return _roles;
    }

    /**
     * a property for the import model.
     *
     * @param fieldName
     *            name of the field to get
     *
     * @return the actual field value
     */
    @CheckForNull
    public String getPersonField(String fieldName) {
        // ListMultimap.get returns an empty list, never null, for an unknown field.
        List<String> attributeValues = _personFields.get(fieldName);
        // Only the first value is used. For example, a field holding ["a", "b"] yields "a", and
        // further values are ignored.
        return (!attributeValues.isEmpty() ? attributeValues.get(0) : null);
    }

    @CheckForNull
    public Boolean getBlockUser() {
        return _blockUser;
    }

    @Override
    public <R> R accept(PersonImportModelVisitor<R> v) {
        return v.visitGenericPersonImportModel(this);
    }

    @Override
    public String toString() {
        // Logs the number of field entries, not their values.
        return MoreObjects.toStringHelper(this)
            .add("personFields", _personFields == null ? null : _personFields.size())
            .add("roles", _roles)
            .add("blockUser", _blockUser)
            .addValue(super.toString())
            .toString();
    }
}
