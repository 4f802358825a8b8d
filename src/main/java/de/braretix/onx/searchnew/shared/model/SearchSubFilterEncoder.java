/*
 * Turns a set of SubFilter objects into one string for use in a URL parameter, and parses such
 * strings back. Encoding sends each filter through SubFilterToURLTokenVisitor, which yields an
 * entry pairing a SubFilterUrlKey code with the filter's escaped value or values; the entries are
 * then joined. Decoding runs SubfilterTokenParser, a character state machine that splits the
 * string into key and value segments, removes the escapes and hands each segment to the matching
 * SubFilterUrlKey constant to rebuild the filters. Both directions share the separator characters
 * and VALUE_ESCAPER, so a change to one side must be matched on the other.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * De-/encodes lists of {@link SubFilter}s into a string that can be used as URL parameters.
 *
 */
@ParametersAreNonnullByDefault
public final class SearchSubFilterEncoder {

    /**
     * The three separators nest: '&' ends a whole filter, '-' ends its key, and ',' ends one value
     * inside it.
     */
    private static final char SUBFILTER_SEPARATOR = '&';
    private static final char KEY_VALUE_SEPARATOR = '-';
    private static final char MULTI_VALUE_SEPARATOR = ',';
    /**
     * Any separator or '/' inside a value is written with a '/' in front, so the parser can tell
     * literal characters from structure.
     */
    private static final char ESCAPE_CHARACTER = '/';

    private static final String EMPTY_VALUE = "emptyVal";

    /**
     * Nulls are skipped, so a null value adds neither text nor an extra comma.
     */
    private static final Joiner MULTIPLE_VALUE_JOINER = Joiner.on(MULTI_VALUE_SEPARATOR).skipNulls();
    /**
     * Each of the four special characters becomes a two-character sequence, for example a value
     * "a,b" encodes as "a/,b" and "x/y" as "x//y".
     */
    private static final Escaper VALUE_ESCAPER = Escapers.builder()
            .addEscape(MULTI_VALUE_SEPARATOR, ESCAPE_CHARACTER + String.valueOf(MULTI_VALUE_SEPARATOR))
            .addEscape(KEY_VALUE_SEPARATOR, ESCAPE_CHARACTER + String.valueOf(KEY_VALUE_SEPARATOR))
            .addEscape(SUBFILTER_SEPARATOR, ESCAPE_CHARACTER + String.valueOf(SUBFILTER_SEPARATOR))
            .addEscape(ESCAPE_CHARACTER, ESCAPE_CHARACTER + String.valueOf(ESCAPE_CHARACTER))
            .build();
    /**
     * Applies VALUE_ESCAPER to each value separately before the values are joined, so a comma
     * inside a value is not read as a value separator when decoding.
     */
    private static final Function<String, String> VALUE_ESCAPE_FUNCTION = new NullPermeableFunction<String, String>() {
        @Override
        protected String applySafe(final String input) {
            return VALUE_ESCAPER.escape(input);
        }
    };

    private SearchSubFilterEncoder() {
        // util class
    }

    /**
     * Pairs each short URL code with a factory that rebuilds filters from the decoded value
     * strings; the encoding visitor writes the same _key codes.
     */
    @ParametersAreNonnullByDefault
    private enum SubFilterUrlKey {
        ENTITY_DATEFILTER("ED") {
            @Override
            ImmutableSet<DateSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // Each value is mapped through FROM_NAME and null results are dropped, so unknown
                // names vanish, and "ED-A,B" yields two date filters if both names match.
                return FluentIterable.from(values).transform(DateSubFilter.FROM_NAME).filter(Predicates.notNull()).toSet();
            }
        },
        ENTITY_STATUSFILTER("ES") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // Status filters need the entity type given to decode; without it the whole
                // segment is dropped.
                if (entityType != null) {
                    final ImmutableSet.Builder<EntityStatusId> builder = ImmutableSet.builder();
                    for (final String string : values) {
                        try {
                            // Values that are not numbers are skipped, but the filter is still
                            // built even when no id remains.
                            builder.add(new EntityStatusId(Long.parseLong(string)));
                        } catch (final NumberFormatException ignored) {
                            // just don't add anything to the builder
                        }
                    }
                    return ImmutableSet.of(new EntityStatusSubFilter(entityType, builder.build()));
                }
                return null;
            }
        },
        ENTITY_ASSIGNEE("EA") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                return null;
            }
        },
        PERSON_ROLE("PR") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // Copying into a set collapses duplicate roles, so "PR-a,a" gives one value.
                return ImmutableSet.of(new PersonRoleSubFilter(ImmutableSet.copyOf(values)));
            }
        },
        PROFILE_ATTRIBUTE("PA") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // The first value is the attribute name and the rest are its values, matching the
                // order the encoder writes, so at least two values are needed.
                if (values.size() < 2) {
                    return null;
                }
                return ImmutableSet.of(new ProfileAttributeSubFilter(Iterables.get(values, 0), ImmutableSet.copyOf(Iterables.skip(values, 1))));
            }
        },
        DOCUMENT_TYPE("DT") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                ImmutableSet<Long> filterValues;
                {
                    final ImmutableSet.Builder<Long> builder = ImmutableSet.builder();
                    for (final String string : values) {
                        try {
                            builder.add(Long.valueOf(string));
                        } catch (final NumberFormatException ignored) {
                            // just don't add anything to the builder
                        }
                    }
                    filterValues = builder.build();
                }
                // Unlike the status filter, no filter is created when every value failed to parse
                // as a number.
                return !filterValues.isEmpty() ? ImmutableSet.of(new DocumentFileTypeSubFilter(filterValues)) : null;
            }
        },
        MODIFICATION_DATE_FILTER("MD") {
            @Override
            ImmutableSet<ModificationDateSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                return FluentIterable.from(values).transform(ModificationDateSubFilter.FROM_NAME).filter(Predicates.notNull()).toSet();
            }
        },
        ENTITY_DYNAMIC_ATTRIBUTE("EDA") {

            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // The first value becomes the DynamicAttributeId and the remaining values the
                // filter values; an entity type and at least one value besides the id are
                // required.
                if ((entityType == null) || (values.size() < 2)) {
                    return null;
                }
                return ImmutableSet.of(new EntityDynamicAttributeSubFilter(new DynamicAttributeId(values.get(0)), entityType, ImmutableSet.copyOf(
                        Iterables.skip(values, 1))));
            }
        },
        ARCHIVE_FILTER("AR") {
            @Override
            ImmutableSet<ArchiveSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                return FluentIterable.from(values).transform(ArchiveSubFilter.FROM_NAME).filter(Predicates.notNull()).toSet();
            }
        },
        BLOCK_FILTER("BL") {
            @Override
            ImmutableSet<BlockSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                return FluentIterable.from(values).transform(BlockSubFilter.FROM_NAME).filter(Predicates.notNull()).toSet();
            }
        },
        CHAT_USER_FILTER("CU") {
            @Override
            ImmutableSet<ChatUserSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                return FluentIterable.from(values).transform(ChatUserSubFilter.FROM_NAME).filter(Predicates.notNull()).toSet();
            }
        },
        TAG_FILTER("TA") {
            @Override
            ImmutableSet<TagSubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                // Values are used as given, without checks, with duplicates collapsed.
                return ImmutableSet.of(new TagSubFilter(ImmutableSet.copyOf(values)));
            }
        },
        FILE_TYPE_FILTER("FT") {
            @Override
            ImmutableSet<DriveFileTypeSubFilter> createFilter(final ImmutableList<String> values,
                    @Nullable final EntityType entityType) {
                return ImmutableSet.of(new DriveFileTypeSubFilter(ImmutableSet.copyOf(values)));
            }
        },
        DRIVE_DOCUMENT_TYPE("DDT") {
            @Override
            ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values, @Nullable final EntityType entityType) {
                final ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> filterValues;
                {
                    final ImmutableSet.Builder<DriveDocumentSearchResultBadgeModel.DocumentType> builder = ImmutableSet.builder();
                    for (final String string : values) {
                        try {
                            // valueOf needs the exact, case-sensitive constant name, which is what
                            // the encoder writes with Enum::name; unknown names are skipped.
                            builder.add(DriveDocumentSearchResultBadgeModel.DocumentType.valueOf(string));
                        } catch (final IllegalArgumentException ignored) {
                            // just don't add anything to the builder
                        }
                    }
                    filterValues = builder.build();
                }
                return !filterValues.isEmpty() ? ImmutableSet.of(new DriveDocumentTypeSubFilter(filterValues)) : null;
            }
        };

        /**
         * Maps.uniqueIndex rejects duplicate keys by throwing, which would break class
         * initialisation, so every constant needs its own code.
         */
        private static final ImmutableMap<String, SubFilterUrlKey> BY_KEY = Maps.uniqueIndex(Arrays.asList(SubFilterUrlKey.values()),
                new NullPermeableFunction<SubFilterUrlKey, String>() {

                    @Override
                    protected String applySafe(final SubFilterUrlKey input) {
                        return input._key;
                    }
                });

        /**
         * The short code written before '-' in the URL string.
         */
        private final String _key;

        private SubFilterUrlKey(final String key) {
            _key = key;
        }

        /**
         * Creates the {@link SubFilter} object represented by this filter key from the given filter values.
         */
        @CheckForNull
        abstract ImmutableSet<? extends SubFilter> createFilter(ImmutableList<String> values, @Nullable EntityType entityType);

        /**
         * Looks up a {@link SubFilterUrlKey} by it's key. The key has to be exactly what {@link SubFilterUrlKey#_key} contains.
         */
        @CheckForNull
        public static SubFilterUrlKey getByKey(@Nullable final String key) {
            // The lookup is exact and case-sensitive: "pr" finds nothing, and the caller then
            // ignores the segment.
            return BY_KEY.get(key);
        }
    }

    /**
     * Holds mutable state shared by parse and its helpers, so each decode call creates a new
     * instance.
     */
    @ParametersAreNonnullByDefault
    private static final class SubfilterTokenParser {

        /**
         * Collects the filters built from completed segments.
         */
        private ImmutableSet.Builder<SubFilter> _result = ImmutableSet.builder();
        /**
         * Key of the segment being read; it is set at each unescaped '-' and cleared when the
         * segment ends, so a segment without '-' has no key and produces no filter.
         */
        private String _key;
        /**
         * Values already read for the current segment.
         */
        private ImmutableList.Builder<String> _values = ImmutableList.builder();
        /**
         * Characters read since the last separator, with escapes removed.
         */
        private StringBuilder _currentString = new StringBuilder();
        private final EntityType _entityType;

        SubfilterTokenParser(@Nullable final EntityType entityType) {
            _entityType = entityType;
        }

        private void resetParser() {
            _result = ImmutableSet.builder();
        }

        @Nonnull
        ImmutableSet<SubFilter> parse(final String token) {
            // Starts a fresh result set for this token.
            resetParser();

            // hand-coded state machine over the characters of the token

            int curPos = 0;

            // True right after an unescaped '/', meaning the next special character is taken
            // literally.
            boolean inEscape = false;

            final int length = token.length();

            while (curPos < length) {
                final char ch = token.charAt(curPos++);

                switch (ch) {
                // Worked example for "x//y": the first '/' only sets inEscape, and the second sees
                // inEscape, appends one '/' and clears it, giving "x/y".
                case ESCAPE_CHARACTER:
                    // remove the escape character and toggle state
                    if (inEscape) {
                        _currentString.append(ch);
                    }
                    inEscape = !inEscape;
                    break;
                // Unescaped, '-' closes the key: for "PR-a" the text "PR" becomes _key and reading
                // starts again for the values.
                case KEY_VALUE_SEPARATOR:
                    if (inEscape) {
                        _currentString.append(ch);
                        inEscape = false;
                    } else {
                        _key = _currentString.toString();
                        _currentString = new StringBuilder();
                    }
                    break;
                // Unescaped, ',' closes one value: "PR-a/,b,c" reads "a,b" as the first value
                // because the first comma is escaped, then "c".
                case MULTI_VALUE_SEPARATOR:
                    if (inEscape) {
                        _currentString.append(ch);
                        inEscape = false;
                    } else {
                        addFilterValue();
                    }
                    break;
                // Unescaped, '&' closes the current value and then the whole filter, so the next
                // characters start a new key.
                case SUBFILTER_SEPARATOR:
                    if (inEscape) {
                        _currentString.append(ch);
                        inEscape = false;
                    } else {
                        addFilterValue();
                        addFilterToResult();
                    }
                    break;
                default:
                    if (inEscape) {
                        inEscape = false;
                        _currentString = new StringBuilder();
                    }
                    // Ordinary characters are added to the text being read.
                    _currentString.append(ch);
                    break;
                }
            }
            // add last values
            addFilterValue();
            addFilterToResult();

            return _result.build();
        }

        private void addFilterToResult() {
            // Builds the filters for the finished segment; the factory may return null, which is
            // skipped.
            final Set<? extends SubFilter> subfilter = createSubfilter(_key, _values.build());
            if (subfilter != null) {
                _result.addAll(subfilter);
            }
            // reset current filter
            _key = null;
            // Clears the key and values so the next segment starts empty.
            _values = ImmutableList.builder();
        }

        private void addFilterValue() {
            // The value is trimmed, and a null result, as for the empty text between two adjacent
            // commas, is not added.
            final String trimmedValue = ClientStringUtil.trimToNull(_currentString.toString());
            if (trimmedValue != null) {
                _values.add(trimmedValue);
            }
            _currentString = new StringBuilder();
        }

        @CheckForNull
        private Set<? extends SubFilter> createSubfilter(final String key, final ImmutableList<String> values) {
            // The key is also trimmed before lookup, and a segment with an unknown key or no
            // values gives no filter.
            final SubFilterUrlKey filterUrlKey = SubFilterUrlKey.getByKey(ClientStringUtil.trimToNull(key));
            if ((filterUrlKey != null) && !values.isEmpty()) {
                return filterUrlKey.createFilter(values, _entityType);
            }
            return null;
        }
    }

    /**
     * Converts a URL parameter string in the encoding used by {@link SearchSubFilterEncoder} into a set of {@link SubFilter}s.
     */
    @Nonnull
    public static Set<SubFilter> decode(@Nullable final String subfilterParam, @Nullable final EntityType entityType) {
        // A null or blank parameter gives an empty set, which matches encode returning null for an
        // empty set.
        if (StringUtil.isBlank(subfilterParam)) {
            return ImmutableSet.of();
        }
        // A new parser per call keeps separate decodes from sharing state.
        return new SubfilterTokenParser(entityType).parse(subfilterParam);
    }

    /**
     * Converts a set of {@link SubFilter}s into a string that can be used as URL parameter.
     */
    @CheckForNull
    public static String encode(@Nullable final Set<SubFilter> subfilter) {
        // Null or empty input gives null, not an empty string.
        if (CollectionUtil.isEmpty(subfilter)) {
            return null;
        }

        // Each filter is turned into one key and value entry by a visitor; these entries are then
        // joined using joiners built on '&' and '-' that skip nulls.
        return Multimaps2.joinMultimap(Iterables.transform(subfilter, new Function<SubFilter, Map.Entry<String, String>>() {
            @Override
            public Entry<String, String> apply(final SubFilter input) {
                return input != null ? input.accept(new SubFilterToURLTokenVisitor()) : null;
            }
        }), Joiner.on(SUBFILTER_SEPARATOR).skipNulls(), Joiner.on(KEY_VALUE_SEPARATOR).skipNulls());
    }

    @ParametersAreNonnullByDefault
    private static class SubFilterToURLTokenVisitor implements SubFilterVisitor<Map.Entry<String, String>> {

        @Override
        public Entry<String, String> visitDateSubFilter(final DateSubFilter subfilter) {
            return createSingleValueEntry(SubFilterUrlKey.ENTITY_DATEFILTER, subfilter, Enums2.NAME);
        }

        @Override
        public Entry<String, String> visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
            // Filter types with no URL code throw here, so encode fails for any set containing one
            // of them.
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitStartDateSubFilter(final StartDateSubFilter filter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitPersonRoleSubFilter(final PersonRoleSubFilter filter) {
            // Each role is escaped and joined with ',', for example roles "a,b" and "c" give
            // "PR-a/,b,c" once the key is added.
            return createMultiValueEntry(SubFilterUrlKey.PERSON_ROLE, filter.getFilterValues(), Functions.<String>identity(), false);
        }

        @Override
        public Entry<String, String> visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitOrSubFilter(final OrSubFilter orSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitDocumentFileType(final DocumentFileTypeSubFilter subfilter) {
            // The Long values are written with toString and read back by Long.valueOf in
            // DOCUMENT_TYPE.
            return createMultiValueEntry(SubFilterUrlKey.DOCUMENT_TYPE, subfilter.getFilterValues(), Functions.toStringFunction(), false);
        }

        @Override
        public Entry<String, String> visitModificationDate(final ModificationDateSubFilter subfilter) {
            return createSingleValueEntry(SubFilterUrlKey.MODIFICATION_DATE_FILTER, subfilter, Enums2.NAME);
        }

        @Override
        public Entry<String, String> visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
            // The attribute id is written first so the decoder can take values.get(0) as the id
            // and the rest as values.
            return createMultiValueEntry(SubFilterUrlKey.ENTITY_DYNAMIC_ATTRIBUTE, Iterables.concat(ImmutableSet.of(subFilter.getAttributeId().getId()), subFilter
                    .getFilterValues()), Functions.<String>identity(), false);
        }

        @Override
        public Entry<String, String> visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry<String, String> visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
            return createSingleValueEntry(SubFilterUrlKey.ARCHIVE_FILTER, archiveSubFilter, Enums2.NAME);
        }

        @Override
        public Entry<String, String> visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
            return createSingleValueEntry(SubFilterUrlKey.BLOCK_FILTER, blockedSubFilter, Enums2.NAME);
        }

        @Override
        public Entry<String, String> visitChatUserSubFilter(final ChatUserSubFilter chatUserSubFilter) {
            return createSingleValueEntry(SubFilterUrlKey.CHAT_USER_FILTER, chatUserSubFilter, Enums2.NAME);
        }

        @Override
        public Entry<String, String> visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
            // Each status id is turned into its long value and then into decimal text, which
            // ENTITY_STATUSFILTER parses back with Long.parseLong.
            return createMultiValueEntry(SubFilterUrlKey.ENTITY_STATUSFILTER, entityStatusSubFilter.getStatusIds(), Functions.compose(Functions.toStringFunction(),
                    LongId.TO_LONG), false);
        }

        @Override
        public Entry<String, String> visitTagSubFilter(final TagSubFilter tagSubFilter) {
            return createMultiValueEntry(SubFilterUrlKey.TAG_FILTER, tagSubFilter.getFilterValues(), Functions.<String>identity(), false);
        }

        @Override
        public Entry<String, String> visitDriveFileTypeSubFilter(final DriveFileTypeSubFilter driveFileTypeSubFilter) {
            return createMultiValueEntry(SubFilterUrlKey.FILE_TYPE_FILTER, driveFileTypeSubFilter.getFilterValues(), Functions.<String>identity(), false);
        }

        @Override
        public Entry<String, String> visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subFilter) {
            // The attribute name goes first, followed by the values, matching the order
            // PROFILE_ATTRIBUTE expects when decoding.
            return createMultiValueEntry(SubFilterUrlKey.PROFILE_ATTRIBUTE, Iterables.concat(ImmutableSet.of(subFilter.getName()), subFilter.getFilterValues()), Functions
                    .<String>identity(), false);
        }

        @Nonnull
        private <T> Entry<String, String> createSingleValueEntry(final SubFilterUrlKey key, final T value,
                final Function<? super T, String> toStringFunction) {
            // A single-value filter is written as its name through Enums2.NAME, escaped; decoding
            // maps it back through the matching FROM_NAME function.
            return Maps.immutableEntry(key._key, VALUE_ESCAPER.escape(toStringFunction.apply(value)));
        }

        @Nonnull
        private <T> Entry<String, String> createMultiValueEntry(final SubFilterUrlKey key, final Iterable<T> values,
                final Function<? super T, String> toStringFunction, final boolean includeEmptyValue) {
            // The values are converted and escaped lazily, one by one, and only then joined, so
            // escaping never touches the ',' between values.
            final FluentIterable<String> stringValues = FluentIterable.from(values).transform(toStringFunction).transform(VALUE_ESCAPE_FUNCTION);

            return Maps.immutableEntry(key._key, MULTIPLE_VALUE_JOINER
                    .join(includeEmptyValue ? stringValues.append(EMPTY_VALUE) : stringValues));
        }

        @Override
        public Entry<String, String> visitDriveDocumentTypeSubFilter(final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
            // Writes constant names exactly as DocumentType.valueOf expects them in
            // DRIVE_DOCUMENT_TYPE.
            return createMultiValueEntry(SubFilterUrlKey.DRIVE_DOCUMENT_TYPE, driveDocumentTypeSubfilter.getFilterValues(), Enum::name, false);
        }

    }

}
