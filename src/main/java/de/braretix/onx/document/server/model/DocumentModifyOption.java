/*
 * Immutable set of options for a document change: an optional upload time and whether a feed
 * message is produced. Callers either take STANDARD or build one with forImport, and the private
 * constructor allows no other combination.
 */
package de.braretix.onx.document.server.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Extra options for modifying a document.
 */
public final class DocumentModifyOption {

    /**
     * Default for normal edits: no upload time is given and the feed message is on.
     */
    public static final DocumentModifyOption STANDARD = new DocumentModifyOption(null, true);

    private final DateTime _uploadedAt;

    private final boolean _generateFeedMessage;

    private DocumentModifyOption(@Nullable DateTime uploadedAt, boolean generateFeedMessage) {
        this._uploadedAt = uploadedAt;
        this._generateFeedMessage = generateFeedMessage;
    }

    @Nonnull
    public static DocumentModifyOption forImport(@Nullable DateTime date) {
        // Imports keep the given date, which may be null, and always turn the feed message off.
        return new DocumentModifyOption(date, false);
    }

    @CheckForNull
    public DateTime getUploadedAt() {
        return _uploadedAt;
    }
    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uploadedAt", _uploadedAt)
                .add("generateFeedMessage", _generateFeedMessage)
                .toString();
    }
}
