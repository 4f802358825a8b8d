package de.braretix.onx.searchnew.shared.model;

/**
 * Visitor der prüft, ob ein Filtertyp Suggests unterstützt.
 */
public final class SupportsSuggestFilterTypeVisitor extends FilterTypeVisitor.FilterTypeVisitorPredicate {

    /**
     * Gemeinsam genutzte Instanz
     */
    public static final SupportsSuggestFilterTypeVisitor INSTANCE = new SupportsSuggestFilterTypeVisitor();

    /**
     * The constructor is private so INSTANCE stays the only instance.
     */
    private SupportsSuggestFilterTypeVisitor() {
    }

    @Override
    public Boolean visitDefault() {
        // Filter types that reach the default answer true. This is the only method overridden
        // here.
        return Boolean.TRUE;
    }
}
