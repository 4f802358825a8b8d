/*
 * Jackson binding model for a registration request arranged as tabs holding sections holding
 * fields. The base data and terms tabs are bound by property name through constructors. Other
 * top-level properties reach the any-setter and are stored in _tabs as dynamic tabs. A dynamic
 * tab's own unmapped properties become sections, and a section's unmapped properties become raw
 * JsonNode fields. The getters unwrap the fixed tabs to their single section and expose the
 * dynamic maps as read-only views.
 */
package de.braretix.connect.api.account.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNullableByDefault;

public class Registration
{

    /**
     * Either tab may be absent from the JSON. The matching section getter then returns null
     * instead of failing.
     */
    @ParametersAreNullableByDefault
    public Registration(@JsonProperty("baseDataTab") final BaseDataTab baseDataTab,
            @JsonProperty("termsTab") final TermsTab termsTab)
    {
        _baseDataTab = baseDataTab;
        _termsTab = termsTab;
    }

    /**
     * Wrapper whose only content is the section stored under BASE_DATA_SECTION. getBaseDataSection
     * reads it directly.
     */
    public static class BaseDataTab
    {
        private final BaseDataSection _section;

        public BaseDataTab(@Nullable @JsonProperty(BASE_DATA_SECTION) final BaseDataSection section)
        {
            _section = section;
        }
    }

    /**
     * Flat person fields keyed by dotted JSON names such as "person.email". Every value may be
     * null, and no validation happens here.
     */
    public static class BaseDataSection
    {

        @ParametersAreNullableByDefault
        public BaseDataSection(@JsonProperty("person.title") final String title,
                @JsonProperty("person.firstname") final String firstname,
                @JsonProperty("person.lastname") final String lastname,
                @JsonProperty("person.birthday") final DateWithoutTimezone birthday,
                @JsonProperty("person.email") final String email,
                @JsonProperty("person.password") final String password,
                @JsonProperty("person.additionalTitle") final String additionalTitle)
        {
            super();
            _title = title;
            _firstname = firstname;
            _lastname = lastname;
            _birthday = birthday;
            _email = email;
            _password = password;
            _additionalTitle = additionalTitle;
        }

        private final String _title;
        private final String _firstname;
        private final String _lastname;
        private final DateWithoutTimezone _birthday;
        private final String _email;
        private final String _password;
        private final String _additionalTitle;

        @CheckForNull
        public String getTitle()
        {
            return _title;
        }

        @CheckForNull
        public String getFirstname()
        {
            return _firstname;
        }

        @CheckForNull
        public String getLastname()
        {
            return _lastname;
        }

        @CheckForNull
        public DateWithoutTimezone getBirthday()
        {
            return _birthday;
        }

        @CheckForNull
        public String getEmail()
        {
            return _email;
        }

        @CheckForNull
        public String getPassword()
        {
            return _password;
        }

        @CheckForNull
        public String getAdditionalTitle()
        {
            return _additionalTitle;
        }
    }

    /**
     * Wrapper whose only content is the section stored under TERMS_SECTION. getTermsSection reads
     * it directly.
     */
    public static class TermsTab
    {

        private final TermsSection _section;

        public TermsTab(@Nullable @JsonProperty(TERMS_SECTION) final TermsSection section)
        {
            _section = section;
        }
    }

    public static class TermsSection
    {

        private final boolean _termsAccepted;
        private final boolean _additionalTermsAccepted;

        public TermsSection(@Nullable @JsonProperty("person.terms") final Boolean termsAccepted,
                @Nullable @JsonProperty("person.additionalTerms") final Boolean additionalTermsAccepted)
        {
            // Only an explicit true counts as accepted. Both a missing value and {"person.terms":
            // null} become false.
            _termsAccepted = Boolean.TRUE.equals(termsAccepted);
            _additionalTermsAccepted = Boolean.TRUE.equals(additionalTermsAccepted);
        }

        public boolean isTermsAccepted()
        {
            return _termsAccepted;
        }

        public boolean isAdditionalTermsAccepted()
        {
            return _additionalTermsAccepted;
        }
    }

    /**
     * Dynamic tab in which each unmapped JSON property becomes a named section.
     */
    public static class RegistrationDynamicAttributeTabModel
    {

        private final Map<String, RegistrationDynamicAttributeSectionModel> _sections = Maps.newHashMap();

        @JsonAnySetter
        public void set(@Nonnull final String property, @Nullable final RegistrationDynamicAttributeSectionModel section)
        {
            // Null sections are dropped, so the sections map never holds null values.
            if (section != null)
            {
                _sections.put(property, section);
            }
        }

        @Nonnull
        public Map<String, RegistrationDynamicAttributeSectionModel> getSections()
        {
            // The view is read-only but live, so it reflects sections added later through set.
            return Collections.unmodifiableMap(_sections);
        }
    }

    /**
     * Keeps field values as raw JsonNode so that scalars and arrays can be interpreted later by
     * the converter.
     */
    public static class RegistrationDynamicAttributeSectionModel
    {
        private final Map<String, JsonNode> _fields = Maps.newHashMap();

        @JsonAnySetter
        public void set(@Nonnull final String property, @Nullable final JsonNode field)
        {
            // Only a Java null is skipped here. A JSON null bound as JsonNode arrives as a
            // NullNode and is stored; the converter skips it.
            if (field != null)
            {
                _fields.put(property, field);
            }
        }

        @Nonnull
        public Map<String, JsonNode> getFields()
        {
            return Collections.unmodifiableMap(_fields);
        }
    }

    /**
     * BASE_DATA_TAB and TERMS_TAB match the property names bound by the outer constructor, so
     * these tabs never reach the any-setter.
     */
    public static final String BASE_DATA_TAB = "baseDataTab";
    public static final String BASE_DATA_SECTION = "baseDataSection";
    public static final String TERMS_TAB = "termsTab";
    public static final String TERMS_SECTION = "termsSection";
    /**
     * The converter looks up the profile attribute tab in getTabs under this key.
     */
    public static final String PROFILE_ATTRIBUTES_TAB = "profileAttributesTab";

    /**
     * Dynamic tabs keyed by top-level property name. A repeated name replaces the earlier tab.
     */
    private final Map<String, RegistrationDynamicAttributeTabModel> _tabs = Maps.newHashMap();
    private final BaseDataTab _baseDataTab;
    private final TermsTab _termsTab;

    @CheckForNull
    public TermsSection getTermsSection()
    {
        return _termsTab != null ? _termsTab._section : null;
    }

    @CheckForNull
    public BaseDataSection getBaseDataSection()
    {
        return _baseDataTab != null ? _baseDataTab._section : null;
    }

    @JsonAnySetter
    public void set(@Nonnull final String property, @Nullable final RegistrationDynamicAttributeTabModel tab)
    {
        // Null tabs are dropped, so getTabs never yields a null value.
        if (tab != null)
        {
            _tabs.put(property, tab);
        }
    }

    @Nonnull
    public Map<String, RegistrationDynamicAttributeTabModel> getTabs()
    {
        return Collections.unmodifiableMap(_tabs);
    }
}
