/*
 * Builds query fields for company wiki sections, one per role, by turning each role string into a
 * role-specific field name. The static factory maps a collection of roles to fields. The
 * constructor takes a finished field name, so callers that start from a role go through
 * fieldNameFromRole.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Search field definition for wiki sections of the company wiki
 */
@ParametersAreNonnullByDefault
public class MultiWikiSearchFieldModel implements SearchField {

    private final String _fieldname;

    public MultiWikiSearchFieldModel(@Nonnull final String fieldname) {
        _fieldname = fieldname;
    }

    /**
     * create a list of all searchfields from the given roles
     */
    @Nonnull
    public static ImmutableList<MultiWikiSearchFieldModel> createMultiwikiSearchFields(final Collection<String> roles) {
        // The builder keeps the iteration order of the roles and keeps duplicate roles, each
        // giving its own field.
        ImmutableList.Builder<MultiWikiSearchFieldModel> result = ImmutableList.builder();
        for (String role : roles) {
            result.add(new MultiWikiSearchFieldModel(fieldNameFromRole(role)));
        }
        return result.build();
    }

    /**
     * Creates fieldname from role string, replacing commas with underscores
     */
    public static String fieldNameFromRole(final String role) {
        // replaceAll treats its first argument as a regular expression, but a comma has no special
        // meaning, so every comma is replaced literally. For example, "admin,editor" becomes
        // "multiwiki_for_role_admin_editor".
        String safeIdentifier = role.replaceAll(",", "_");
        return "multiwiki_for_role_" + safeIdentifier;
    }

    @Override
	public String getFieldName() {
        return _fieldname;
    }

    @Override
    public Float getBoostFactor() {
        // Uses the content field's boost, so wiki matches are weighted like general content.
        return CommonSearchFields.CONTENT.getBoostFactor();
    }

    @Override
	public <T> T accept(SearchFieldVisitor<T> v) {
        return v.visitMultiWikiSection(this);
    }
    
    @Override
    public String toString() {
        // Prints only the field name, without the class name or other fields.
        return getFieldName();
    }

    @Override
    public boolean isQueryField() {
        return true;
    }
}
