package de.braretix.connect.api.entity.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * The version of an entity a viewer sees: version string and change message (when releases are
 * mandatory for the type), publication and expiry time, whether it is published or archived, and
 * its status name (when the type has more than one status).
 */
@ParametersAreNonnullByDefault
public class EntityVersionInfo {

    private final String _version;
    private final String _changeMessage;
    private final DateTime _publicationDate;
    private final DateTime _expirationDate;
    private final boolean _published;
    private final boolean _archived;
    private final String _status;

    public EntityVersionInfo(@Nullable String version, @Nullable String changeMessage, @Nullable DateTime publicationDate, @Nullable DateTime expirationDate, boolean published, boolean archived, @Nullable String status) {
        _version = version;
        _changeMessage = changeMessage;
        _publicationDate = publicationDate;
        _expirationDate = expirationDate;
        _published = published;
        _archived = archived;
        _status = status;
    }

    @CheckForNull
    public String getVersion() {
        return _version;
    }

    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }

    @CheckForNull
    public DateTime getPublicationDate() {
        return _publicationDate;
    }

    @CheckForNull
    public DateTime getExpirationDate() {
        return _expirationDate;
    }

    public boolean isPublished() {
        return _published;
    }

    public boolean isArchived() {
        return _archived;
    }

    @CheckForNull
    public String getStatus() {
        return _status;
    }

}
