/*
 * A workstream message about a video link whose type is not fixed by the class. The type is taken
 * from the VideoLinkGenericData passed in, so it depends on that data. Common fields go to
 * WorkstreamMessage, and the video link id, title and type are copied from the video data.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.VideoLinkGenericData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamVideolinkGeneric extends WorkstreamMessage {

    private final VideolinkId _videolinkId;
    private final String _videoTitle;
    private final WorkstreamMessageType _messageType;


    public WorkstreamVideolinkGeneric(WorkstreamMessageCommonData commonData, VideoLinkGenericData videoLinkData) {
        super(commonData);
        this._videolinkId = videoLinkData.getVideolinkId();
        this._videoTitle = videoLinkData.getVideoTitle();
        // The message type is stored as given, without any check, and returned by getMessageType.
        this._messageType = videoLinkData.getMessageType();
    }


    @Nonnull
    public VideolinkId getVideolinkId() {
        return _videolinkId;
    }


    @Nonnull
    public String getVideoTitle() {
        return _videoTitle;
    }


    /**
     * Returns the stored type, which the base class declares Nonnull, so the VideoLinkGenericData
     * must supply one.
     */
    @Override
    public WorkstreamMessageType getMessageType() {
        return _messageType;
    }

}
