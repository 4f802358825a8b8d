/*
 * Tracks one person's presence per XMPP resource and derives an overall presence from it.
 * updatePresence writes into a ConcurrentHashMap and removes the entry on OFFLINE, so the map
 * holds only resources that are not offline. getPresence and getPresenceByResourcePrefix both sort
 * the current entries by descending priority and return the first one. When nothing matches, they
 * fall back to OFFLINE.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCXmppUserPresence {
    /**
     * Keyed by resource name; being a ConcurrentHashMap, it can take updates while other threads
     * read it without external locking.
     */
    private final ConcurrentHashMap<String, JabberPresence> _presenceByResources;
    private final PersonId _personId;

    public JCXmppUserPresence(final PersonId personId) {
        _personId = personId;
        _presenceByResources = new ConcurrentHashMap<>();
    }

    public void updatePresence(final String resource, final JabberPresence presence) {
        // OFFLINE removes the entry instead of storing it, which is why OFFLINE reaches callers
        // only as the fallback for an empty selection.
        if (JabberPresence.OFFLINE.equals(presence)) {
            _presenceByResources.remove(resource);
        } else {
            _presenceByResources.put(resource, presence);
        }
    }

    @CheckForNull
    public JabberPresence getPresenceOfResource(final String resource) {
        return _presenceByResources.get(resource);
    }

    @Nonnull
    public Set<String> getResources() {
        // Returns the map's live key-set view, so it reflects later updates and removals rather
        // than a snapshot.
        return _presenceByResources.keySet();
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    private static ImmutableList<Entry<String, JabberPresence>> sortByHighestPresencePriority(final Set<Entry<String, JabberPresence>> source) {
        // Natural ordering on priority, reversed, puts the highest priority first; for priorities
        // 5, 1 and 10 the resulting order is 10, 5, 1.
        return ImmutableList.copyOf(Ordering.natural()
                .onResultOf(new Function<Entry<String, JabberPresence>, Integer>() {
                    @Override
                    public Integer apply(final Entry<String, JabberPresence> input) {
                        if (input == null) {
                            return null;
                        }
                        return input.getValue().getPriority();
                    }
                })
                .reverse()
                .sortedCopy(source));
    }

    @Nonnull
    public JabberPresence getPresence() {
        return getByHighestPriority(_presenceByResources);
    }

    @Nonnull
    private static JabberPresence getByHighestPriority(final Map<String, JabberPresence> source) {
        final ImmutableList<Entry<String, JabberPresence>> sortedByHighestPresencePriority = sortByHighestPresencePriority(
                source.entrySet());
        // An empty map, or a prefix that no resource name starts with, yields OFFLINE.
        if (sortedByHighestPresencePriority.isEmpty()) {
            return JabberPresence.OFFLINE;
        }
        return sortedByHighestPresencePriority.get(0).getValue();
    }

    @Nonnull
    public JabberPresence getPresenceByResourcePrefix(final JCXmppResourcePrefix resourcePrefix) {
        // filterKeys gives a filtered view, so only resources whose names start with the prefix
        // take part in the priority pick; for example, MOBILE_WEB considers only names beginning
        // with mobile-web.
        return getByHighestPriority(Maps.filterKeys(_presenceByResources,
                new Predicate<String>() {
                    @Override
                    public boolean apply(final String input) {
                        return input.startsWith(resourcePrefix.getPrefix());
                    }
                }));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("personId", _personId)
                .add("presenceByResources",
                        _presenceByResources == null ? null : _presenceByResources.size())
                .toString();
    }
}
