package de.braretix.connect.api.workstream.model;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base of the attachments of a workstream posting as the API shows them: the id of the attached
 * item, the URL under which it can be opened (empty where there is none, as for polls) and the kind
 * of attachment that tells the client how to render it.
 */
@ParametersAreNonnullByDefault
public abstract class WorkstreamAttachment {

    public enum AttachmentType {
        IMAGE,
        DOCUMENT,
        LINK,
        INTERNAL_VIDEO,
        EXTERNAL_VIDEO,
        POLL
    }

    private final ItemId _id;
    private final String _url;
    private final AttachmentType _type;


    protected WorkstreamAttachment(ItemId id, String url, AttachmentType type) {
        this._id = id;
        this._url = url;
        this._type = type;
    }


    @Nonnull
    public ItemId getId() {
        return _id;
    }


    @Nonnull
    public String getUrl() {
        return _url;
    }


    @Nonnull
    public AttachmentType getType() {
        return _type;
    }

}
