/*
 * Turns a batch of stored workstream messages into typed messages one at a time, leaving the
 * per-message mapping to the subclass's convert. For each message, the batch method supplies the
 * author's teaser and the permission set recorded for that message id, then collects the non-null
 * results keyed by their own id. A message is left out when its author has no teaser, when convert
 * returns null, or when conversion throws a runtime exception, so the output can be smaller than
 * the input.
 */
package de.braretix.onx.workstream.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workstream message handler for types that generate at most one outbound workstream message from one inbound workstream message.
 * 
 * @param <W>
 *            Type of generated workstream message
 */
public abstract class AbstractSingleWorkstreamMessageHandler<W extends WorkstreamMessage> extends AbstractWorkstreamMessageHandler<W> {
    /**
     * Gets one error entry for each message whose conversion throws.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AbstractSingleWorkstreamMessageHandler.class);

    @Override
    public ImmutableMap<WorkstreamMessageId, W> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // The builder is filled in input order; build() rejects duplicate keys, and that call sits
        // outside the per-message try.
        final ImmutableMap.Builder<WorkstreamMessageId, W> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage dbMsg : messages) {
            try {
                final PersonId authorId = dbMsg.getAuthorId().asPersonId();
                final PersonTeaserModel authorTeaser = personTeasers.get(authorId);
                // A message whose author has no teaser in the supplied map is dropped without a
                // log entry.
                if (authorTeaser == null) {
                    continue;
                }
                // Multimap get never returns null; a message id with no permissions gives an empty
                // set, so the subclass always receives a set.
                final ImmutableSet<Action> may = workstreamPermissions.get(Optional.of(dbMsg.getId()));
                // Calls the abstract single-message overload, not this batch method.
                final W res = this.convert(dbMsg, authorTeaser, may, authorizationContext);
                if (res != null) {
                    // Keyed by the converted message's own id.
                    result.put(res.getId(), res);
                }
            } catch (RuntimeException e) {
                LOG.error("Error creating WorkstreamMessage from " + dbMsg.toString(), e);
            }
        }
        return result.build();
    }

    /**
     * Return null to leave the message out of the batch result; a RuntimeException thrown here is
     * logged by the batch method, which then skips that message.
     */
    @CheckForNull
    protected abstract W convert(@Nonnull final DBWorkstreamMessage message,
            @Nonnull final PersonTeaserModel authorTeaser,
            @Nonnull final ImmutableSet<Action> may,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext);
}
