package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Ordering;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Abstrakter Supertyp für alle Modelle in Suggests. Implementiert SearchResultEntry, sodass Typ-Entscheidungen über
 * getType() getroffen werden können. Visitoren erlauben das Ermitteln des verwendeten Typs.
 * 
 * 
 * @param <I>
 *            ID des referenzierten Objects, bspw. PersonId oder EntityId
 * @param <T>
 *            Typ des Objects, bspw. EntityType
 */
public abstract class SuggestModel<I extends SearchableId, T extends Type> implements SearchResultEntry {

    /**
     * The fixed UID keeps the serialized form stable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1363892144208066922L;

    /**
     * Liefert den Namen des in diesem Modell referenzierten Objects, unabhängig vom Typ.
     */
    public static final Function<SuggestModel<?, ?>, String> NAME = new Function<SuggestModel<?, ?>, String>() {

        @Override
        public String apply(final SuggestModel<?, ?> input) {
            // A null input yields a null name instead of throwing. The ordering below uses this to
            // sort null models and null names last.
            return input != null ? input.getName() : null;
        }
    };

    /**
     * Liefert eine SearchableId des in diesem Modell referenzierten Objects, unabhängig vom Typ.
     */
    public static final Function<SuggestModel<?, ?>, SearchableId> ID = new Function<SuggestModel<?, ?>, SearchableId>() {

        @Override
        public SearchableId apply(final SuggestModel<?, ?> input) {
            // Null-tolerant like NAME, so transforms over lists that contain nulls keep the null
            // in place.
            return input != null ? input.getId() : null;
        }
    };

    /**
     * Liefert einen PersonSuggest des in diesem Modell referenzierten Objects, unabhängig vom Typ. Liefert null wenn
     * kein Person Suggest vorhanden.
     */
    public static final Function<SuggestModel<?, ?>, PersonSuggest> PERSON_SUGGEST =
        new Function<SuggestModel<?, ?>, PersonSuggest>() {

            @Override
            public PersonSuggest apply(final SuggestModel<?, ?> input) {
                // The visitor overrides only visitPerson and returns null from handleDefault.
                // Callers must handle null for any suggest that does not reach visitPerson.
                return input == null ? null
                                     : input.visit(new DefaultHandlingSearchSuggestModelVisitor<PersonSuggest>() {

                                         @Override
                                         protected PersonSuggest handleDefault(final SuggestModel<?, ?> suggestModel) {
                                             return null;
                                         }

                                         @Override
                                         public PersonSuggest visitPerson(final PersonSuggest person) {
                                             return person;
                                         }
                                     });
            }
        };

    /**
     * Liefert einen EntitySuggest des in diesem Modell referenzierten Objects, unabhängig vom Typ. Liefert null wenn
     * kein Entity Suggest vorhanden.
     */
    public static final Function<SuggestModel<?, ?>, EntitySuggest> ENTITY_SUGGEST =
        new Function<SuggestModel<?, ?>, EntitySuggest>() {

            @Override
            public EntitySuggest apply(final SuggestModel<?, ?> input) {
                // Same pattern as PERSON_SUGGEST, but only visitEntity returns the model.
                return input == null ? null
                                     : input.visit(new DefaultHandlingSearchSuggestModelVisitor<EntitySuggest>() {

                                         @Override
                                         protected EntitySuggest handleDefault(final SuggestModel<?, ?> suggestModel) {
                                             return null;
                                         }

                                         @Override
                                         public EntitySuggest visitEntity(final EntitySuggest entity) {
                                             return entity;
                                         }
                                     });
            }
        };

    /**
     * Ordering für SuggestModels nach deren Namen case insensitive.
     */
    public static final Ordering<SuggestModel<?, ?>> SUGGEST_NAME_ORDERING =
        Ordering.from(String.CASE_INSENSITIVE_ORDER)
            .nullsLast()
            .onResultOf(NAME);

    /**
     * All fields start null and are filled through setters after construction. None of the getters
     * guarantee a value.
     */
    private I _id;

    private T _type;

    private String _name;

    private String _htmlHighlightedName;

    private Long _fileTypeId;

    private String _compoundId;

    private String _logo;

    public I getId() {
        return _id;
    }

    public void setId(final I id) {
        _id = id;
    }

    public T getType() {
        return _type;
    }

    public void setType(final T type) {
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getHtmlHighlightedName() {
        return _htmlHighlightedName;
    }

    public void setHtmlHighlightedName(final String htmlHighlightedName) {
        _htmlHighlightedName = htmlHighlightedName;
    }

    public Long getFileTypeId() {
        return _fileTypeId;
    }

    public void setFileTypeId(final Long fileTypeId) {
        _fileTypeId = fileTypeId;
    }

    public String getCompoundId() {
        return _compoundId;
    }

    public void setCompoundId(final String compoundId) {
        _compoundId = compoundId;
    }

    public String getLogo() {
        return _logo;
    }

    public void setLogo(final String logo) {
        _logo = logo;
    }

    /**
     * Liefert einen Wert, der aus dem akzeptierenden {@link SuggestModel} Objekt bestimmt wird.
     * 
     * @param visitor
     *            Der Besucher. Darf nicht <code>null</code> sein.
     * @return z.B. der ermittelte Inhalt, optional
     */
    @CheckForNull
    public abstract <K> K visit(@Nonnull SearchSuggestModelVisitor<K> visitor);

    /**
     * {@inheritDoc} Dieses Darf nicht geändert werden, stattdessen muss {@link #toStringBuilder()} verwendet werden.
     */
    @Override
    public final String toString() {
        // This is final so every subclass's output comes from toStringBuilder. Subclasses extend
        // that method instead.
        return toStringBuilder().toString();
    }

    /**
     * Liefert einen ToStringHelper, der zum Erzeugen des {@link #toString()} Outputs benutzt wird. Kann von Unterklassen
     * erweitert werden und MUSS das Ergebnis vom Aufruf der Oberklasse liefern.
     */
    @Nonnull
    @OverridingMethodsMustInvokeSuper
    protected MoreObjects.ToStringHelper toStringBuilder() {
        // Every field is listed, null or not. Subclasses append to this helper after calling
        // super.
        return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("name", _name)
            .add("htmlHighlightedName", _htmlHighlightedName).add("fileTypeId", _fileTypeId)
            .add("compoundId", _compoundId).add("logo", _logo);
    }

}
