package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;

import javax.annotation.Nonnull;

/**
 * Each filter stands for a set of message types, and one type may appear in several filters.
 */
public enum MultiWorkstreamFilterMessageType implements WorkstreamFilterMessageType {

    /** Filter for all message types related to Albums */
    ALBUM(
            WorkstreamMessageType.ALBUM_CREATED,
            WorkstreamMessageType.ALBUM_IMAGE_CREATED,
            WorkstreamMessageType.ALBUM_IMAGE_COMMENTED
    ),

    /** Filter for all message types related to Wiki */
    WIKI(WorkstreamMessageType.WIKI_VERSION_CREATED),

    /** Filter for all message types related to Documents */
    DOCUMENT(
            WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION,
            WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT
    ),

    /** Filter for all message types related to videos */
    VIDEO(
            WorkstreamMessageType.VIDEOLINK_CREATED,
            WorkstreamMessageType.VIDEOLINK_COMMENTED
    ),

    /** Filter for all message types related to microblogs */
    MICROBLOG(WorkstreamMessageType.MICROBLOG_POSTING),
    
    SURVEY(WorkstreamMessageType.SURVEY_PUBLISHED),

    /**
     * Every WorkstreamMessageType except MICROBLOG_POSTING, so a newly added type joins this
     * filter automatically but no other.
     */
    ALL_ACTIVITIES(allButMicroblogPosting());

    /**
     * Called while the constants are built. It must not read static fields of this enum, which are
     * still unset at that point.
     */
    @Nonnull
    private static ImmutableSet<WorkstreamMessageType> allButMicroblogPosting() {
        return ImmutableSet.copyOf(
                EnumSet.complementOf(EnumSet.of(WorkstreamMessageType.MICROBLOG_POSTING))
        );
    }

    private final ImmutableSet<WorkstreamMessageType> _messageTypes;
    /**
     * Duplicate arguments collapse into one entry of the ImmutableSet.
     */
    private MultiWorkstreamFilterMessageType(@Nonnull final WorkstreamMessageType... messageTypes) {
        this(ImmutableSet.copyOf(messageTypes));
    }

    private MultiWorkstreamFilterMessageType(
            @Nonnull final ImmutableSet<WorkstreamMessageType> messageTypes) {
        _messageTypes = messageTypes;
    }

    @Override
    public ImmutableSet<WorkstreamMessageType> getMessageTypes() {
        return _messageTypes;
    }

}
