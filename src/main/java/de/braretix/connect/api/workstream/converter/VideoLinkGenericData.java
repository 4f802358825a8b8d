/*
 * Holds a video link id, the video title and the workstream message type as one immutable group of
 * values. The constructor is package-private, so only classes in this converter package build it,
 * and the getters return the stored values as they are.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class VideoLinkGenericData {

	private final VideolinkId _videolinkId;
	private final String _videoTitle;
	private final WorkstreamMessageType _messageType;

	VideoLinkGenericData(final VideolinkId videolinkId, final String videoTitle, final WorkstreamMessageType messageType) {
		_videolinkId = videolinkId;
		_videoTitle = videoTitle;
		_messageType = messageType;
	}

	@Nonnull
	public VideolinkId getVideolinkId() {
		return _videolinkId;
	}

	@Nonnull
	public String getVideoTitle() {
		return _videoTitle;
	}

	@Nonnull
	public WorkstreamMessageType getMessageType() {
		return _messageType;
	}

}
