/*
 * Pairs a locked flag with an optional updated WikiVersion. Both values are set once through the
 * constructor, and no setters follow.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WikiPreEditResult implements Serializable
{

    private static final long serialVersionUID = 1L;

    private boolean _locked;
    private @CheckForNull WikiVersion _updatedVersion;

    /**
     * Deprecated; leaves locked false and the version null.
     */
    @Deprecated
    public WikiPreEditResult()
    {
        super();
    }

    public WikiPreEditResult(boolean locked, @Nullable WikiVersion updatedVersion)
    {
        super();
        _locked = locked;
        _updatedVersion = updatedVersion;
    }

    public boolean isLocked()
    {
        return _locked;
    }

    @CheckForNull
    public WikiVersion getUpdatedVersion()
    {
        return _updatedVersion;
    }

    @Override
    public @Nonnull String toString()
    {
        // Labels the output with the class literal, so subclasses also print as WikiPreEditResult.
        return MoreObjects.toStringHelper(WikiPreEditResult.class)
                .add("locked", _locked)
                .add("updatedVersion", _updatedVersion)
                .toString();
    }

}
