/*
 * Workstream handler for "videolink commented" messages. It rebuilds each message from its stored
 * "video_id" attribute and the current videolink title. Consecutive entries for the same videolink
 * can be aggregated into the newest one. The same attribute key links the messages to videolinks
 * when they are removed by item id.
 */
package de.braretix.onx.videolink.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.videolink.business.VideolinkCommentedStreamHandler;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("videolinkCommentedStreamHandler")
public class VideolinkCommentedStreamHandlerImpl
        extends
        AbstractSingleWorkstreamMessageHandler<VideolinkCommented>
        implements
        VideolinkCommentedStreamHandler
{
    @Autowired
    private VideolinkService _videolinkService;

    @Override
    public VideolinkCommented aggregate(final VideolinkCommented oldEntry, final VideolinkCommented newEntry)
    {
        // Only entries for the same videolink combine, and the newer entry wins outright. For
        // different videolinks the result is null.
        if (oldEntry.getVideolinkId().equals(newEntry.getVideolinkId()))
        {
            return newEntry;
        }
        return null;
    }

    @Override
    public boolean isAggregatePossible()
    {
        // Enables the aggregate method above for this message type.
        return true;
    }

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds)
    {
        // The key "video_id" must match the attribute that convert reads, or the messages would
        // not be matched to their videolinks.
        return attributesToDelete(itemIds, "video_id", VideolinkId.class);
    }

    @Override
    public VideolinkCommented convert(final DBWorkstreamMessage m, final PersonTeaserModel author,
                                      final ImmutableSet<Action> may,
                                      final AuthorizationCheckContextWithLocale authorizationContext)
    {
        // No message is produced when the attribute does not parse to an id.
        final VideolinkId id = VideolinkId.parse(m.getAttribute("video_id"));
        if (id == null)
        {
            return null;
        }

        // The videolink is fetched again on every conversion, so a missing videolink yields null,
        // and the title shown is the current one, not the one at comment time.
        final DBVideolink videolink = _videolinkService.getDBVideolinkById(id);
        if (videolink == null)
        {
            return null;
        }
        return new VideolinkCommented(m, author, may, id, videolink.getTitle());
    }
}
