/*
 * Maps filter names to filter message types and expands filter types into concrete workstream
 * message types. The lookup table holds each supported message type under its enum name, every
 * multi-filter type, and two alias names for the drive document types. ImmutableMap's builder
 * throws when the class loads if any key repeats.
 */
package de.braretix.onx.workstream.shared.util;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.workstream.shared.model.MultiWorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Helps to handle filters, because we allow some special filters that represent multiple filters.
 */
public final class WorkstreamFilterMessageTypes {

    private static final ImmutableMap<String, WorkstreamFilterMessageType> MAP =
        ImmutableMap.<String, WorkstreamFilterMessageType> builder()
            .putAll(Maps.uniqueIndex(WorkstreamMessageType.supportedValues(), Enum::name))
            .putAll(Enums2.index(MultiWorkstreamFilterMessageType.values()))
            .put("DOCUMENT_COMMENT", WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT)
            .put("DOCUMENT_NEW_VERSION", WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION)
            .build();

    private WorkstreamFilterMessageTypes() {
    }

    /**
     * Converts multiworkstream filter types to workstream types if needed
     */
    @CheckForNull
    public static ImmutableSet<WorkstreamMessageType> toMessageTypes(
        @Nullable
        final Iterable<? extends WorkstreamFilterMessageType> filter) {

        // A null filter yields null rather than an empty set. Otherwise each filter type's message
        // types are flattened into one set, so overlapping filters give each message type only
        // once.
        return filter == null
            ? null
            : ImmutableSet.copyOf(Iterables.concat(
                Iterables.transform(filter, WorkstreamFilterMessageType.GET_MESSAGE_TYPES)));
    }

    @CheckForNull
    public static WorkstreamFilterMessageType valueOf(
        @Nullable
        final String s) {

        // Names that are not in the table, including null, return null.
        return MAP.get(s);
    }
}
