package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Ein Containermodell, das ein übersetztes Profilattribut mitsamt seinen Übersetzungen enthält
 */
@ParametersAreNonnullByDefault
public class TranslatedProfileAttributeFacet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;

    private String _i18nName;

    private ImmutableMap<String, String> _i18nValues;

    private boolean _searchInSelectionSupported;

    @Deprecated
    public TranslatedProfileAttributeFacet() {
    }

    /**
     * Erstellt ein TranslatedProfileAttributeFacet
     * 
     * @param name
     *            Der Name des Facets
     * @param i18nName
     *            Der übersetzte Name des Facets
     * @param i18nValues
     *            Die übersetzten Values des Facets mit Name und Übersetzung
     * @param searchInSelectionSupported
     *            Gibt an, ob der Filter die Option zur Suche in der Auswahl an bietet. Falls nicht sind nur einfache
     *            Terms in einem Filter möglich.
     */
    public TranslatedProfileAttributeFacet(final String name, final String i18nName, final ImmutableMap<String, String> i18nValues,
                                           final boolean searchInSelectionSupported) {
        // Nothing is checked here even though the getters are marked non-null. Callers must pass a
        // non-null name, i18nName and map.
        _name = name;
        _i18nName = i18nName;
        _i18nValues = i18nValues;
        _searchInSelectionSupported = searchInSelectionSupported;
    }

    /**
     * @return der rohe Name des Profilattributs
     */
    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return der übersetzte Name des Profilattributs
     */
    @Nonnull
    public String getI18nName() {
        return _i18nName;
    }

    /**
     * @param value
     *            eines der Profilattributswerte
     * @return dessen übersetzte Variante
     */
    @Nonnull
    public String getI18nValue(final String value) {
        // The lookup uses the lowercased value in the default locale, so map keys must be
        // lowercase. A value without a translation comes back unchanged. For example, "Berlin"
        // looks up "berlin" and is returned as "Berlin" if that key is absent. The map must be
        // non-null, which the no-argument constructor does not ensure.
        return MoreObjects.firstNonNull(_i18nValues.get(value.toLowerCase()), value);
    }

    /**
     * @return Gibt an, ob der Filter die Option zur Suche in der Auswahl an bietet. Falls nicht sind nur einfache Terms
     *         in einem Filter möglich.
     */
    public boolean isSearchInSelectionSupported() {
        return _searchInSelectionSupported;
    }

    @Override
    public String toString() {
        // getClass() is passed, so the label is the runtime class name.
        return MoreObjects.toStringHelper(getClass()).add("name", _name).add("i18nName", _i18nName)
            .add("i18nValues", _i18nValues).add("searchInSelectionSupported", _searchInSelectionSupported).toString();
    }

}
