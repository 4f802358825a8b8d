/*
 * A single Solr local-params entry, rendered either as "key=v1,v2" or, without a key, as the bare
 * comma-joined values.
 */
package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Solr local parameter with an optional key and comma separated values.
 */
public class LocalParam implements SolrQueryElement {

    private static final Joiner VALUES_JOINER = Joiner.on(',').skipNulls();

    private final String _key;

    private final ImmutableList<String> _values;

    /**
     * Varargs are copied into an immutable list; passing no values fails in the list constructor.
     */
    public LocalParam(@Nullable String key, @Nonnull String... values) {
        this(key, ImmutableList.copyOf(values));
    }

    /**
     * Key-less form used for bare markers, rendered as just the value.
     */
    public LocalParam(@Nonnull String value) {
        this(null, ImmutableList.of(value));
    }

    public LocalParam(@Nullable String key, @Nonnull ImmutableList<String> values) {
        // At least one value is required so that the rendered entry is never empty.
        if (values.isEmpty()) {
            throw new IllegalArgumentException("At least one value is required");
        }

        _key = key;
        _values = values;
    }

    /**
     * Null means key-less; FilterQueryCriteria reads this to detect an existing q.op.
     */
    @CheckForNull
    public String getKey() {
        return _key;
    }

    @Override
    public String toSolrQuery() {
        if (_key == null) {
            return VALUES_JOINER.join(_values);
        }

        // Key "tag" with values "a" and "b" renders as "tag=a,b".
        return new StringBuilder(_key).append("=").append(VALUES_JOINER.join(_values)).toString();
    }
}
