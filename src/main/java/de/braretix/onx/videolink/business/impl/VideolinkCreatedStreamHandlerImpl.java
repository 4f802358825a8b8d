/*
 * Workstream handler for "videolink created" messages. It turns a stored message into a
 * VideolinkCreated model by reading its "video_id" attribute and looking up the videolink. It uses
 * the same attribute key to match messages when items are deleted. It adds no aggregation of its
 * own.
 */
package de.braretix.onx.videolink.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.videolink.business.VideolinkCreatedStreamHandler;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("videolinkCreatedStreamHandler")
public class VideolinkCreatedStreamHandlerImpl
        extends
        AbstractSingleWorkstreamMessageHandler<VideolinkCreated>
        implements
        VideolinkCreatedStreamHandler
{
    @Autowired
    private VideolinkService _videolinkService;

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds)
    {
        // Uses the attribute key that convert reads, so messages of deleted videolinks can be
        // found by id.
        return attributesToDelete(itemIds, "video_id", VideolinkId.class);
    }

    @Override
    public VideolinkCreated convert(final DBWorkstreamMessage m, final PersonTeaserModel author,
                                    final ImmutableSet<Action> may,
                                    final AuthorizationCheckContextWithLocale authorizationContext)
    {
        final VideolinkId videoLinkId = VideolinkId.parse(m.getAttribute("video_id"));
        // An unparseable or absent id yields no message rather than an exception.
        if (videoLinkId == null)
        {
            return null;
        }

        final DBVideolink videolink = _videolinkService.getDBVideolinkById(videoLinkId);
        // A videolink that no longer resolves also yields null, which drops the message.
        if (videolink == null)
        {
            return null;
        }

        // The title is taken from the current database record at conversion time.
        return new VideolinkCreated(m, author, may, videoLinkId, videolink.getTitle());
    }
}
