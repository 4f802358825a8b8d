/*
 * Holds a registration form as bound by Jackson. Base data and terms come in through the
 * constructor under fixed tab keys. Every other top-level key is captured by the any-setter as a
 * dynamic tab of named sections holding raw JSON fields. getBaseDataSection and getTermsSection
 * unwrap the nested tab wrappers, and all maps are exposed as read-only views. For example,
 * {"profileAttributesTab": {"contact": {"phone": "1"}}} yields tab "profileAttributesTab" with
 * section "contact" holding field "phone".
 */
package de.braretix.api.connect.account.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import tools.jackson.databind.JsonNode;

/** Registration model as posted by frontend UI. */
public class Registration {

  /**
   * These constants are the JSON keys. BASE_DATA_SECTION and TERMS_SECTION name the single section
   * inside their tab.
   */
  public static final String BASE_DATA_TAB = "baseDataTab";
  public static final String BASE_DATA_SECTION = "baseDataSection";
  public static final String TERMS_TAB = "termsTab";
  public static final String TERMS_SECTION = "termsSection";
  /**
   * This key is not bound by the constructor, so it reaches the any-setter like any other unknown
   * key.
   */
  public static final String PROFILE_ATTRIBUTES_TAB = "profileAttributesTab";

  public static class RegistrationDynamicAttributeSectionModel {

    /**
     * A HashMap, so iteration order is not the posted order.
     */
    private final Map<String, JsonNode> _fields = Maps.newHashMap();

    @JsonAnySetter
    public void set(final String property, final @Nullable JsonNode field) {
      // Java null values are not stored, so getFields never yields a null value.
      if (field != null) {
        _fields.put(property, field);
      }
    }

    public Map<String, JsonNode> getFields() {
      // A read-only view over the live map, not a copy.
      return Collections.unmodifiableMap(_fields);
    }
  }

  public static class RegistrationDynamicAttributeTabModel {

    private final Map<String, RegistrationDynamicAttributeSectionModel> _sections =
        Maps.newHashMap();

    @JsonAnySetter
    public void set(final String property, final @Nullable RegistrationDynamicAttributeSectionModel section) {
      // Same rule as for fields: a null section is dropped rather than stored.
      if (section != null) {
        _sections.put(property, section);
      }
    }

    public Map<String, RegistrationDynamicAttributeSectionModel> getSections() {
      return Collections.unmodifiableMap(_sections);
    }
  }

  public static class TermsSection {

    private final boolean _termsAccepted;

    public TermsSection(
        @JsonProperty("person.terms") final @Nullable Boolean termsAccepted) {
      // A missing or null flag maps to false, so only an explicit true counts as accepted.
      _termsAccepted = Boolean.TRUE.equals(termsAccepted);
    }

    public boolean isTermsAccepted() {
      return _termsAccepted;
    }
  }

  public static class TermsTab {

    /**
     * Read directly by Registration.getTermsSection, since this class has no getter of its own.
     */
    private final @Nullable TermsSection _section;

    public TermsTab(@JsonProperty(TERMS_SECTION) final @Nullable TermsSection section) {
      _section = section;
    }
  }

  public static class BaseDataSection {

    private final String _title;
    private final String _firstname;
    private final String _lastname;
    private final DateWithoutTimezone _birthday;
    private final String _email;
    private final String _password;
    private final String _additionalTitle;

    /**
     * Every property is optional in the posted JSON. Any that is absent stays null, which is why
     * each getter is nullable.
     */
    public BaseDataSection(
        @JsonProperty("person.title") final String title,
        @JsonProperty("person.firstname") final String firstname,
        @JsonProperty("person.lastname") final String lastname,
        @JsonProperty("person.birthday") final DateWithoutTimezone birthday,
        @JsonProperty("person.email") final String email,
        @JsonProperty("person.password") final String password,
        @JsonProperty("person.additionalTitle") final String additionalTitle) {
      _title = title;
      _firstname = firstname;
      _lastname = lastname;
      _birthday = birthday;
      _email = email;
      _password = password;
      _additionalTitle = additionalTitle;
    }

    public @Nullable String getTitle() {
      return _title;
    }

    public @Nullable String getFirstname() {
      return _firstname;
    }

    public @Nullable String getLastname() {
      return _lastname;
    }

    public @Nullable DateWithoutTimezone getBirthday() {
      return _birthday;
    }

    public @Nullable String getEmail() {
      return _email;
    }

    public @Nullable String getPassword() {
      return _password;
    }

    public @Nullable String getAdditionalTitle() {
      return _additionalTitle;
    }
  }

  public static class BaseDataTab {

    private final @Nullable BaseDataSection _section;

    public BaseDataTab(@JsonProperty(BASE_DATA_SECTION) final @Nullable BaseDataSection section) {
      _section = section;
    }
  }

  /**
   * Filled only through the any-setter during binding.
   */
  private final Map<String, RegistrationDynamicAttributeTabModel> _tabs = Maps.newHashMap();

  private final BaseDataTab _baseDataTab;
  private final TermsTab _termsTab;

  public Registration(
      @JsonProperty(BASE_DATA_TAB) final BaseDataTab baseDataTab,
      @JsonProperty(TERMS_TAB) final TermsTab termsTab) {
    _baseDataTab = baseDataTab;
    _termsTab = termsTab;
  }

  public @Nullable TermsSection getTermsSection() {
    // Either wrapper level may be missing, and both cases give null.
    return _termsTab != null ? _termsTab._section : null;
  }

  public @Nullable BaseDataSection getBaseDataSection() {
    return _baseDataTab != null ? _baseDataTab._section : null;
  }

  @JsonAnySetter
  public void set(final String property, final @Nullable RegistrationDynamicAttributeTabModel tab) {
    if (tab != null) {
      _tabs.put(property, tab);
    }
  }

  public Map<String, RegistrationDynamicAttributeTabModel> getTabs() {
    return Collections.unmodifiableMap(_tabs);
  }
}
