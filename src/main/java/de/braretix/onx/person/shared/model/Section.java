/*
 * Holds one named section whose values are kept per version, each version mapping an attribute
 * name to a list of text lines. Writes grow the version list on demand, while reads past its end
 * return null instead of failing. Only the one-argument constructor creates the version list, so
 * setValue, getValue and getVersions need an instance made that way.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Section implements Serializable {

    private static final long serialVersionUID = 491545599642452433L;
    private String _sectionName;

    public Section() {
    }

    public Section(String name) {
        _sectionName = name;
        _versions = new ArrayList<Map<String, List<String>>>();
    }

    /**
     * The index in this list is the section version, and each map holds that version's attributes
     * by name.
     */
    private List<Map<String, List<String>>> _versions;

    public List<Map<String, List<String>>> getVersions() {
        // Returns the list itself rather than a copy, so changes made through it show up in this
        // section.
        return _versions;
    }

    public String getSectionName() {
        return _sectionName;
    }

    public void setValue(int sectionVersion, String name, List<String> text) {
        // Pads the list with empty maps until sectionVersion is a valid index; with size 1 and
        // sectionVersion 3, missing is 3 - 1 + 1 = 3, so the size becomes 4 and index 3 exists.
        if (sectionVersion >= _versions.size()) {
            final int missing = sectionVersion - _versions.size() + 1;
            for (int i = 0; i < missing; i++) {
                final Map<String, List<String>> attributes =
                        new HashMap<String, List<String>>();
                _versions.add(attributes);
            }
        }
        // A second put with the same name replaces the earlier list; a negative sectionVersion
        // reaches List.get and throws IndexOutOfBoundsException.
        _versions.get(sectionVersion).put(name, text);
    }

    @CheckForNull
    public final List<String> getValue(int sectionVersion,
            @Nonnull String name) {
        // Versions past the end give null; an existing version without the name also gives null
        // from the map lookup.
        if (sectionVersion >= _versions.size()) {
            return null;
        }
        return _versions.get(sectionVersion).get(name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("sectionName", _sectionName)
                .add("versions", _versions)
                .toString();
    }
}
