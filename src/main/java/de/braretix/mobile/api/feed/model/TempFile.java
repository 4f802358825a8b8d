/*
 * One file already uploaded to temporary storage, deserialized by Jackson from tempId, name and
 * mimeType. FeedServiceImpl turns each one into a drive document attachment when a post is created
 * or edited.
 */
package de.braretix.mobile.api.feed.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A file the app has uploaded to the temporary upload area before posting; it is attached when
 * the post is saved.
 */
@ParametersAreNonnullByDefault
public class TempFile
{
    private final DriveTempId _tempId;
    private final String _name;
    private final String _mimeType;

    public TempFile(@JsonProperty("tempId") final String tempId,
                    @JsonProperty("name") final String name,
                    @Nullable @JsonProperty("mimeType") final String mimeType)
    {
        // The raw tempId string is wrapped once here, so the rest of the code only sees the typed
        // id.
        _tempId = new DriveTempId(tempId);
        _name = name;
        _mimeType = mimeType;
    }

    @Nonnull
    public DriveTempId getTempId()
    {
        return _tempId;
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    @CheckForNull
    public String getMimeType()
    {
        return _mimeType;
    }
}
