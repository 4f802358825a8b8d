/*
 * Wraps a SolrInputDocument whose "id" field holds the compound id string, and offers two write
 * modes through the factories full and atomic. In full mode, values go into the document as given.
 * In atomic mode, each value is wrapped in a Solr atomic-update map, either "set" or "add". The
 * typed addField overloads turn empty iterables, blank strings and absent optionals into null
 * before passing them to the mode's addFieldInternal. Wildcard field maps work only in full mode
 * and atomicAddField only in atomic mode; getDoc and TO_SOLR_INPUT_DOCUMENT hand out the built
 * document.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrInputDocument;

/**
 * Abstract class to define all fields from {@link #_doc} of Juco.
 */
@ParametersAreNonnullByDefault
public abstract class JucoSolrInputDocument {

    /**
     * Maps a wrapper to its underlying document, returning the same _doc instance that the wrapper
     * keeps filling.
     */
    static final Function<JucoSolrInputDocument, SolrInputDocument> TO_SOLR_INPUT_DOCUMENT =
            new NullPermeableFunction<JucoSolrInputDocument, SolrInputDocument>() {
                @Override
                protected SolrInputDocument applySafe(JucoSolrInputDocument input) {
                    return input._doc;
                }
            };

    /**
     * Every subclass writes into this one document; getDoc returns it directly, so later additions
     * are visible to holders of the returned document.
     */
    protected final SolrInputDocument _doc = new SolrInputDocument();

    /**
     * Private, so the anonymous subclasses in full and atomic are the only implementations. The id
     * is added directly rather than through addFieldInternal, so even an atomic document carries
     * it as a plain value.
     */
    private JucoSolrInputDocument(SearchableId id) {
        _doc.addField("id", CompoundId.ofSearchableId(id).toSearchString());
    }

    protected abstract void addFieldInternal(String name, @Nullable Object value);

    /**
     * Add a solr field with a value to the document. An update operation is executed for this field on the
     * existing document in solr.
     *
     * @param name Name of the field
     * @param value Value of the field
     */
    public abstract void atomicAddField(SearchField name, @Nullable Object value);

    public final void addField(SearchField name, Iterable<?> value) {
        // An empty iterable becomes null; for example, an empty list in atomic mode is stored as
        // {"set": null}, which Solr treats as removing the field.
        addFieldInternal(name.getFieldName(), Iterables.isEmpty(value) ? null : value);
    }

    public final void addField(SearchField name, @Nullable String value) {
        // Blank input such as "" or "   " is passed on as null.
        addFieldInternal(name.getFieldName(), StringUtils.defaultIfBlank(value, null));
    }

    public final void addField(SearchField name, Optional<?> value) {
        // An absent Optional is passed on as null.
        addFieldInternal(name.getFieldName(), value.orNull());
    }

    /**
     * @param groups the field names with their values to add
     */
    public abstract void addWildcardField(Map<String, ?> groups);

    @Nonnull
    public static JucoSolrInputDocument full(SearchableId id) {
        return new JucoSolrInputDocument(id) {

            @Override
            protected void addFieldInternal(String name, @Nullable Object value) {
                // SolrInputDocument.addField appends, so calling this twice with the same name
                // gives a multi-valued field.
                _doc.addField(name, value);
            }

            @Override
            public void addWildcardField(Map<String, ?> map) {
                // Each map entry becomes its own field, named by the key as given.
                for (Map.Entry<String, ?> keyWithValue : map.entrySet()) {
                    _doc.addField(keyWithValue.getKey(), keyWithValue.getValue());
                }
            }

            @Override
            public void atomicAddField(SearchField name, Object value) {
                throw new NotImplementedException("Atomic add is not supported by full index documents");
            }
        };
    }

    @Nonnull
    public static JucoSolrInputDocument atomic(SearchableId id) {
        return new JucoSolrInputDocument(id) {
            @Override
            protected void addFieldInternal(String name, Object value) {
                // Wraps the value as {"set": value}, so Solr replaces the stored field value
                // instead of appending to it.
                _doc.addField(name, Collections.singletonMap("set", value));
            }

            @Override
            public void addWildcardField(Map<String, ?> map) {
                throw new UnsupportedOperationException(
                        "atomic update on wildcard fields are currently not supported "
                                + "because you have to delete existing keys");
            }

            @Override
            public void atomicAddField(SearchField name, Object value) {
                // Wraps the value as {"add": value}, which appends to the stored values. This goes
                // straight to _doc, so the value is not normalized by the addField overloads.
                _doc.addField(name.getFieldName(), Collections.singletonMap("add", value));
            }
        };
    }

    /**
     * @return A {@link SolrInputDocument}.
     */
    @Nonnull
    public SolrInputDocument getDoc() {
        return _doc;
    }

    @VisibleForTesting
    @CheckForNull
    public Object getFieldValue(SearchField field) {
        // Returns the first value of the field; for atomic documents this is the wrapping map, not
        // the raw value.
        return _doc.getFieldValue(field.getFieldName());
    }

    /**
     * @param field the field
     * @return the field values
     */
    @VisibleForTesting
    @Nonnull
    public Set<?> getFieldValues(SearchField field) {
        // A missing or empty field gives an empty immutable set. A Set is returned as it is; any
        // other collection is copied into a HashSet, so values [a, a, b] come back as {a, b} with
        // no order.
        Collection<Object> result = _doc.getFieldValues(field.getFieldName());
        if (result == null || result.isEmpty()) {
            return ImmutableSet.of();
        } else if (result instanceof Set) {
            return (Set<?>) result;
        } else {
            return Sets.newHashSet(result);
        }
    }

    @Override
    public String toString() {
        return _doc.toString();
    }
}
