/*
 * Describes how one profile attribute is defined: its type and name, optional behaviour flags,
 * search mode, permitted values, length limit and the sets of identifiers it is visible or
 * available for. It is created from JSON through the annotated constructor and written back out
 * with absent options omitted, so optional settings stay tri-state (true, false or unset) in both
 * directions. The constructor also derives a tree-values helper from the finished instance, which
 * is never serialized. The ProfileAttributeBlock builder reads name and type from here to create
 * attribute values.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;

@ParametersAreNonnullByDefault
public class ProfileAttributeConfiguration {

    private final ProfileAttributeType _type;

    private final String _name;

    /**
     * Optional flags are Boolean wrappers so that null means "not configured"; use the null-safe
     * helper where a plain boolean is needed.
     */
    private final Boolean _readOnly;

    private final Boolean _required;

    private final Boolean _visibleOnBadge;

    /**
     * Null and OFF both mean not searchable for ProfileAttributeSearchType.isSearchable, and only
     * FACET counts as facetable.
     */
    private final ProfileAttributeSearchType _searchable;

    private final Boolean _clickable;

    private final Boolean _multiple;

    private final Boolean _phoneNumber;

    /**
     * The permitted values for the attribute; null when the JSON omits "values".
     */
    private final ImmutableList<String> _values;

    private final ImmutableSet<String> _visibleFor;

    private final ImmutableSet<String> _availableFor;

    private final Integer _maxLength;

    /**
     * Derived rather than read from JSON; it is computed once in the constructor.
     */
    private final ProfileAttributeTreeValues _treeValues;

    /**
     * Only type and name are mandatory; every other property may be missing and is then stored as
     * null.
     */
    public ProfileAttributeConfiguration(
            @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
            @JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "readOnly", required = false) @Nullable final Boolean readOnly,
            @JsonProperty(value = "required", required = false) @Nullable final Boolean required,
            @JsonProperty(value = "visibleOnBadge", required = false) @Nullable final Boolean visibleOnBadge,
            @JsonProperty(value = "searchable", required = false) @Nullable final ProfileAttributeSearchType searchable,
            @JsonProperty(value = "clickable", required = false) @Nullable final Boolean clickable,
            @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple,
            @JsonProperty(value = "phoneNumber", required = false) @Nullable final Boolean phoneNumber,
            @JsonProperty(value = "values", required = false) @Nullable final ImmutableList<String> values,
            @JsonProperty(value = "maxLength", required = false) @Nullable final Integer maxLength,
            @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
            @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor) {

        super();
        _type = type;
        _name = name;
        _readOnly = readOnly;
        _required = required;
        _visibleOnBadge = visibleOnBadge;
        _searchable = searchable;
        _clickable = clickable;
        _multiple = multiple;
        _phoneNumber = phoneNumber;
        _values = values;
        _maxLength = maxLength;
        _visibleFor = visibleFor;
        _availableFor = availableFor;
        // Runs last because it receives this; every other field is already assigned at that point,
        // whereas moving the call earlier would let it see unset fields.
        _treeValues = ProfileAttributeTreeValues.getTreeValues(this);
    }

    @Nonnull
    public ProfileAttributeType getType() {

        return _type;
    }

    @Nonnull
    public String getName() {

        return _name;
    }

    /**
     * NON_NULL keeps unset options out of the serialized JSON, so a round trip preserves "unset"
     * instead of turning it into false or null entries.
     */
    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isReadOnly() {
        return _readOnly;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isRequired() {

        return _required;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isVisibleOnBadge() {
        return _visibleOnBadge;
    }

    /**
     * Collapses the tri-state to a plain boolean: only TRUE gives true, while null and FALSE give
     * false; ignored by Jackson so it is not emitted as an extra property.
     */
    @JsonIgnore
    public boolean isVisibleOnBadgeNullSafe() {
        return BooleanUtils.isTrue(isVisibleOnBadge());
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public ProfileAttributeSearchType getSearchable() {

        return _searchable;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isClickable() {

        return _clickable;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isMultiple() {

        return _multiple;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Boolean isPhoneNumber() {

        return _phoneNumber;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public ImmutableList<String> getValues() {

        return _values;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public ImmutableSet<String> getVisibleFor() {

        return _visibleFor;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public ImmutableSet<String> getAvailableFor() {

        return _availableFor;
    }

    @CheckForNull
    @JsonInclude(value = Include.NON_NULL)
    public Integer getMaxLength() {

        return _maxLength;
    }

    /**
     * Ignored by Jackson because it is derived from the other properties and rebuilt whenever an
     * instance is constructed.
     */
    @Nonnull
    @JsonIgnore
    public ProfileAttributeTreeValues getTreeValues() {
        return _treeValues;
    }

    @Override
    public String toString() {

        // The output names the simple class name and leaves out required, phoneNumber and the tree
        // values.
        return MoreObjects.toStringHelper(this) //
                .add("type", _type) //
                .add("name", _name) //
                .add("readOnly", _readOnly) //
                .add("visibleOnBadge", _visibleOnBadge) //
                .add("searchable", _searchable) //
                .add("clickable", _clickable) //
                .add("multiple", _multiple) //
                .add("values", _values) //
                .add("maxLength", _maxLength) //
                .add("visibleFor", _visibleFor) //
                .add("availableFor", _availableFor) //
                .toString();
    }
}
