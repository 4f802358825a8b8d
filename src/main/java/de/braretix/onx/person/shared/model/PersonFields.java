/*
 * Constant field ids for person data, each built by appending a dotted suffix to the "person"
 * prefix, plus two helpers that return or build such ids. The class holds no state and cannot be
 * instantiated.
 */
package de.braretix.onx.person.shared.model;

public final class PersonFields {

    public static final String FIELD_PERSON_PREFIX = "person";
    /**
     * There is no trailing dot here, unlike the dynamic attributes prefix below, so callers
     * appending a name must add their own separator.
     */
    public static final String FIELD_PERSON_SETTINGS_PREFIX = FIELD_PERSON_PREFIX + ".settings";
    public static final String FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX = FIELD_PERSON_PREFIX + ".dynamic.";

    public static final String FIELD_ID_LANGUAGE = FIELD_PERSON_PREFIX + ".language";
    /**
     * A wildcard id ending in ".*", formed by plain string concatenation; no matching against
     * other ids happens in this class.
     */
    public static final String FIELDS_PERSON = FIELD_PERSON_PREFIX + ".*";
    public static final String FIELD_ID_EMAIL = FIELD_PERSON_PREFIX + ".email";
    public static final String FIELD_ID_FIRSTNAME = FIELD_PERSON_PREFIX + ".firstname";
    public static final String FIELD_ID_LASTNAME = FIELD_PERSON_PREFIX + ".lastname";
    public static final String FIELD_ID_NEW_EMAIL = FIELD_PERSON_PREFIX + ".new.email";
    public static final String FIELD_ID_PASSWORD = FIELD_PERSON_PREFIX + ".password";
    public static final String FIELD_ID_BIRTHDAY = FIELD_PERSON_PREFIX + ".birthday";
    public static final String FIELD_ID_BIRTHDAY_GERMAN = FIELD_PERSON_PREFIX + ".birthdayGerman";
    public static final String FIELD_ID_BIRTHDAY_VISIBILITY = FIELD_PERSON_PREFIX + ".birthdayVisibility";
    public static final String FIELD_ID_TIMEZONE = FIELD_PERSON_PREFIX + ".timezone";
    public static final String FIELD_ID_ACTIVE = FIELD_PERSON_PREFIX + ".active";
    public static final String FIELD_ID_BLOCKED = FIELD_PERSON_PREFIX + ".blocked";
    public static final String FIELD_ID_TITLE = FIELD_PERSON_PREFIX + ".title";
    public static final String FIELD_ID_ADDITIONAL_TITLE = FIELD_PERSON_PREFIX + ".additionalTitle";
    public static final String FIELD_ID_TERMS = FIELD_PERSON_PREFIX + ".terms";
    public static final String FIELD_ID_ADDITIONAL_TERMS = FIELD_PERSON_PREFIX + ".additionalTerms";
    public static final String FIELD_ID_USER_GROUP_MEMBERSHIPS = FIELD_PERSON_PREFIX + ".userGroupMemberships";
    public static final String FIELD_ID_REMOVED_USER_GROUP_MEMBERSHIPS = FIELD_PERSON_PREFIX + ".removedUserGroupMemberships";

    /**
     * Spelled out with ".settings" instead of reusing FIELD_PERSON_SETTINGS_PREFIX; both routes
     * give "person.settings.key", so a change to one does not carry over to the other.
     */
    public static final String FIELD_ID_SETTINGS_KEY = FIELD_PERSON_PREFIX + ".settings.key";
    public static final String FIELD_ID_SETTINGS_VALUE = FIELD_PERSON_PREFIX + ".settings.value";

    /**
     * Field parameter that provides a character as multi-value separator.
     */
    public static final String FIELD_PARAMETER_MULTI_VALUE_SEPARATOR = "multiValueSeparator";

    /**
     * The private constructor keeps the class a holder of constants and static helpers only.
     */
    private PersonFields() {
    }

    /**
     * Returns the same constant as FIELD_ID_NEW_EMAIL, that is "person.new.email".
     */
    public static String getFieldIdNewEmail() {
        return FIELD_ID_NEW_EMAIL;
    }

    /**
     * Builds the id as prefix, attribute name, underscore, then version. For name "shoeSize" and
     * version 2 the result is "person.dynamic.shoeSize_2". A null name becomes the text "null"
     * through Java string concatenation, because no check is made.
     */
    public static String getDynamicAttributeFieldId(final String attributeName, final int sectionVersion) {
        return FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX + attributeName + "_" + sectionVersion;
    }

}
