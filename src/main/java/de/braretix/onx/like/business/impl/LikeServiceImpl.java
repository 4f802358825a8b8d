/*
 * Implements the like and subscription service over separate read and write data services, while
 * the caller's authorization context decides per item which actions are allowed. Write paths first
 * check or filter the items, then write through the write service and, for searchable items, send
 * a SubscriberUpdateEvent through subscribersChanged. Read paths make one batched data-service
 * call per kind of data and then build per-item results such as LikeStatus or SubscriptionStatus.
 * Unsubscribe links carry an HMAC-signed item and person pair, which unsubscribeByToken verifies
 * before it writes, using a secret read once in the constructor.
 */
package de.braretix.onx.like.business.impl;

import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.AESSecretKey;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.events.SubscriberUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Likes and subscriptions of persons on items, with the permission checks of the calling user.
 * Liking needs LIKE_SUBSCRIBE, unliking UNLIKE_UNSUBSCRIBE, seeing likes LIKE_SUBSCRIBE_READ.
 * Subscribing and unsubscribing need the same two actions as liking and unliking. An explicit
 * subscription on an item is inherited by the items below it, unless a closer explicit
 * subscription decides otherwise.
 */
@Service
@ParametersAreNonnullByDefault
public class LikeServiceImpl implements LikeService {

    /**
     * The two permissions reported back per item. LIKE_SUBSCRIBE_READ is checked separately
     * because it decides whether any like data is loaded at all.
     */
    private static final ImmutableSet<StaticItemAction> LIKE_CHECK_ACTIONS =
        ImmutableSet.of(StaticItemAction.LIKE_SUBSCRIBE, StaticItemAction.UNLIKE_UNSUBSCRIBE);

    /**
     * Used both for Mac.getInstance and as the key algorithm of the SecretKeySpec in sign, so
     * creating and verifying tokens use the same MAC.
     */
    private static final String TOKEN_MAC_ALGORITHM = "HmacSHA256";

    /**
     * Separates item and person in the signed part of an unsubscribe token. An item id string
     * ("TYPE,id") never contains it.
     */
    private static final String TOKEN_FIELD_SEPARATOR = "|";

    private final LikeReadDataService _likeReadDataService;
    private final LikeWriteDataService _likeWriteDataService;
    private final ProfileTeaserService _profileTeaserService;
    private final UpdateEventHandler _updateEventHandler;
    /**
     * Raw key bytes, read once. sign builds a fresh Mac from them on each call, so no Mac instance
     * is shared between threads.
     */
    private final byte[] _tokenSecret;

    /**
     * The secret is read here only once. Every token issued and checked afterwards uses these
     * bytes, so tokens signed under a different key are rejected by unsubscribeByToken.
     */
    @Autowired
    public LikeServiceImpl(final LikeReadDataService likeReadDataService,
            final LikeWriteDataService likeWriteDataService, final ProfileTeaserService profileTeaserService,
            final UpdateEventHandler updateEventHandler,
            final SecretService secretService) {
        _likeReadDataService = likeReadDataService;
        _likeWriteDataService = likeWriteDataService;
        _profileTeaserService = profileTeaserService;
        _updateEventHandler = updateEventHandler;
        // The unsubscribe links are signed with the program's own secret for them.
        _tokenSecret = secretService.<AESSecretKey>getSecretKey(SecretKeyName.LIKE_UNSUBSCRIBE_LINK).asByteArray();
    }

    /**
     * Liking writes the like and subscribes only when the explicit subscription table has no entry
     * for this item and user. Unliking only removes the like and leaves any subscription as it is.
     */
    @Override
    public void setLikeAndSubscription(final ItemId likableItem, final boolean like,
            final AuthorizationCheckContextWithUserId context) {
        final PersonId userId = context.getUserId();
        if (like) {
            context.check(likableItem, StaticItemAction.LIKE_SUBSCRIBE);
            _likeWriteDataService.like(likableItem, userId);
            // Liking subscribes, unless the user already decided explicitly about this item.
            if (_likeReadDataService.getExplicitSubscriptions(ImmutableSetMultimap.of(likableItem, userId))
                .get(likableItem, userId) == null) {
                // The last flag is true only where the user chose the state explicitly
                // (setSubscriptionState and unsubscribeByToken). It is false here and in the other
                // automatic writes.
                _likeWriteDataService.setSubscriptionStateAndType(ImmutableSetMultimap.of(likableItem, userId),
                    SubscriptionState.SUBSCRIBED, SubscriptionType.DEFAULT, false);
                subscribersChanged(likableItem);
            }
        } else {
            context.check(likableItem, StaticItemAction.UNLIKE_UNSUBSCRIBE);
            _likeWriteDataService.unlike(likableItem, userId);
        }
    }

    /**
     * The search indexes the subscribers of searchable items; a comment, album or image has no
     * index entry of its own.
     */
    private void subscribersChanged(final ItemId item) {
        if (SearchableId.fromItemId(item) != null) {
            _updateEventHandler.onChange(new SubscriberUpdateEvent(item));
        }
    }

    @Override
    public FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionState(
            final Set<? extends ItemId> items, final SubscriptionState subscriptionState,
            final AuthorizationCheckContextWithUserId context) {
        // The action depends only on the target state, so subscribing again to an item that is
        // already subscribed still needs LIKE_SUBSCRIBE.
        final StaticItemAction needed = subscriptionState.isSubscribed()
            ? StaticItemAction.LIKE_SUBSCRIBE
            : StaticItemAction.UNLIKE_UNSUBSCRIBE;
        // Copied once so that Sets.difference and both loops below work on one fixed set.
        final ImmutableSet<ItemId> allowed = ImmutableSet.copyOf(context.filterAllowedIds(items, needed));
        final PersonId userId = context.getUserId();

        final FailedAndSuccessfulActionsDetails.Builder<ItemId, SubscriptionStatus> result =
            FailedAndSuccessfulActionsDetails.getBuilder();
        // Every requested item the filter left out gets the same error. With items A, B and C and
        // only A allowed, B and C are reported as failed and only A is written.
        result.addErrorMessages(Sets.difference(ImmutableSet.copyOf(items), allowed),
            "Not allowed to change the subscription.");
        // With nothing allowed, the result holds only errors, and no write or event happens.
        if (allowed.isEmpty()) {
            return result.build();
        }

        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        for (final ItemId item : allowed) {
            subscriptions.put(item, userId);
        }
        // An explicit choice of the user, so the type becomes DEFAULT again as well.
        _likeWriteDataService.setSubscriptionStateAndType(subscriptions.build(), subscriptionState,
            SubscriptionType.DEFAULT, true);
        for (final ItemId item : allowed) {
            subscribersChanged(item);
        }

        // States are read back from storage after the write, so the details show what was stored
        // together with the user's current permissions, not the requested state echoed back.
        final ImmutableMap<ItemId, SubscriptionStatus> states = getExplicitSubscriptionStatus(allowed, context);
        for (final Map.Entry<ItemId, SubscriptionStatus> entry : states.entrySet()) {
            result.addDetails(entry.getKey(), entry.getValue());
        }
        return result.build();
    }

    /**
     * Unlike setSubscriptionState, denied items are dropped silently, nothing is returned, and the
     * write uses the flag false.
     */
    @Override
    public void subscribeToItems(final Set<? extends ItemId> items, final AuthorizationCheckContextWithUserId context) {
        final ImmutableSet<? extends ItemId> allowed = context.filterAllowedIds(items, StaticItemAction.LIKE_SUBSCRIBE);
        if (allowed.isEmpty()) {
            return;
        }
        final PersonId userId = context.getUserId();
        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        for (final ItemId item : allowed) {
            subscriptions.put(item, userId);
        }
        _likeWriteDataService.setSubscriptionStateAndType(subscriptions.build(), SubscriptionState.SUBSCRIBED,
            SubscriptionType.DEFAULT, false);
        for (final ItemId item : allowed) {
            subscribersChanged(item);
        }
    }

    @Override
    public <T extends ItemId> ImmutableMap<T, LikeStatus> getLikes(final Iterable<T> itemIds,
            final AuthorizationCheckContextWithUserId context) {
        // The copy removes duplicate ids, which the ImmutableMap builder in likeStatuses would
        // otherwise reject when it builds.
        final ImmutableSet<T> ids = ImmutableSet.copyOf(itemIds);
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        // mayByIds gathers the LIKE_CHECK_ACTIONS allowed per item, and filterAllowedIds picks the
        // items whose likes may be read. likeStatuses merges the two.
        final ImmutableSetMultimap<Optional<T>, StaticItemAction> may = context.mayByIds(ids, LIKE_CHECK_ACTIONS);
        return likeStatuses(ids, context.filterAllowedIds(ids, StaticItemAction.LIKE_SUBSCRIBE_READ), may, context);
    }

    /**
     * Works on loaded items instead of ids, so the checks go through may on the item objects.
     * Items with the same id fold into one entry because ids and readable are sets.
     */
    @Override
    public <T extends ItemId> ImmutableMap<T, LikeStatus> getLikesForItems(
            final Iterable<? extends Item<? extends T>> items, final AuthorizationCheckContextWithUserId context) {
        final ImmutableList<? extends Item<? extends T>> itemList = ImmutableList.copyOf(items);
        if (itemList.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableSet.Builder<T> ids = ImmutableSet.builder();
        final ImmutableSet.Builder<T> readable = ImmutableSet.builder();
        for (final Item<? extends T> item : itemList) {
            ids.add(item.getId());
            if (context.may(item, StaticItemAction.LIKE_SUBSCRIBE_READ)) {
                readable.add(item.getId());
            }
        }
        final ImmutableSetMultimap<Optional<T>, StaticItemAction> may = context.may(itemList, LIKE_CHECK_ACTIONS);
        return likeStatuses(ids.build(), readable.build(), may, context);
    }

    /**
     * Items whose likes the user may not see get LikeStatus.EMPTY.
     */
    @Nonnull
    private <T extends ItemId> ImmutableMap<T, LikeStatus> likeStatuses(final ImmutableSet<T> ids,
            final Set<T> readable, final SetMultimap<Optional<T>, StaticItemAction> may,
            final AuthorizationCheckContextWithUserId context) {
        // Counts and recent likers are loaded only for readable items. The user's own likes are
        // loaded in full and only looked up per id.
        final ImmutableMap<ItemId, Integer> counts = _likeReadDataService.getLikesCount(readable);
        final ImmutableSet<ItemId> myLikes = _likeReadDataService.getLikesByPersonId(context.getUserId());
        final ImmutableSetMultimap<ItemId, PersonId> recentLikers = _likeReadDataService.getRecentLikers(readable);
        // One teaser lookup covers the recent likers of all items together.
        final ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService
            .getPersonTeasersByIds(ImmutableSet.copyOf(recentLikers.values()), context);

        final ImmutableMap.Builder<T, LikeStatus> result = ImmutableMap.builder();
        for (final T id : ids) {
            if (!readable.contains(id)) {
                result.put(id, LikeStatus.EMPTY);
                continue;
            }
            final Integer count = counts.get(id);
            // Likers without a teaser are dropped, so the list can be shorter than the stored
            // recent likers. Its order follows recentLikers.
            final ImmutableList<PersonTeaserModel> likers = FluentIterable.from(recentLikers.get(id))
                .transform(teasers::get)
                .filter(t -> t != null)
                .toList();
            // An item with no stored count gets 0. Permissions are looked up under
            // Optional.of(id), the key form the authorization multimap uses.
            result.put(id, new LikeStatus(myLikes.contains(id), ImmutableSet.<Action> copyOf(may.get(Optional.of(id))),
                count != null ? count.intValue() : 0, likers));
        }
        return result.build();
    }

    @Override
    public ImmutableMap<ItemId, Integer> getLikeCount(final Set<? extends ItemId> items,
            final AuthorizationCheckContext context) {
        // Unreadable items are missing from the returned map rather than mapped to 0. So can
        // readable items for which the data service returns no count.
        final ImmutableSet<? extends ItemId> readable = context.filterAllowedIds(items, StaticItemAction.LIKE_SUBSCRIBE_READ);
        if (readable.isEmpty()) {
            return ImmutableMap.of();
        }
        return _likeReadDataService.getLikesCount(readable);
    }

    @Override
    public ImmutableMap<ItemId, SubscriptionStatus> getExplicitSubscriptionStatus(final Iterable<? extends ItemId> items,
            final AuthorizationCheckContextWithUserId context) {
        final ImmutableSet<ItemId> ids = ImmutableSet.copyOf(items);
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        final PersonId userId = context.getUserId();
        final ImmutableSetMultimap.Builder<ItemId, PersonId> pairs = ImmutableSetMultimap.builder();
        for (final ItemId id : ids) {
            pairs.put(id, userId);
        }
        final ImmutableTable<ItemId, PersonId, SubscriptionModel> explicit =
            _likeReadDataService.getExplicitSubscriptions(pairs.build());
        final ImmutableSetMultimap<Optional<ItemId>, StaticItemAction> may = context.mayByIds(ids, LIKE_CHECK_ACTIONS);

        final ImmutableMap.Builder<ItemId, SubscriptionStatus> result = ImmutableMap.builder();
        for (final ItemId id : ids) {
            final SubscriptionModel model = explicit.get(id, userId);
            // Without an explicit subscription on the item itself the state is UNSUBSCRIBED, even
            // when a subscription on a parent would still send mails.
            final SubscriptionState state = model != null ? model.getState() : SubscriptionState.UNSUBSCRIBED;
            final ImmutableSet<Action> permissions = ImmutableSet.<Action> copyOf(may.get(Optional.of(id)));
            // A subscription with mail is possible when the user may subscribe, or is subscribed
            // already and may switch between the two subscribed states.
            final boolean canSubscribeWithNotification = permissions.contains(StaticItemAction.LIKE_SUBSCRIBE)
                || state.isSubscribed() && permissions.contains(StaticItemAction.UNLIKE_UNSUBSCRIBE);
            result.put(id, new SubscriptionStatus(state, permissions, canSubscribeWithNotification));
        }
        return result.build();
    }

    /**
     * Returns, per person, the one item on the path whose subscription causes the mail. For the
     * path image, album, root: P subscribed on root but unsubscribed on album gets no entry, while
     * Q subscribed only on root gets Q mapped to root.
     */
    @Override
    public ImmutableListMultimap<PersonId, Item<?>> getAllowedInheritedMailSubscribers(
            final PersonIndependentAuthorizationContext context, final ItemId itemId,
            @Nullable final Set<PersonId> excludedPersonIds) {
        // The item itself first, then its ancestors from the closest to the root.
        final List<Item<?>> path = closestFirstPath(context, itemId);
        if (path.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final ImmutableSet<ItemId> pathIds = FluentIterable.from(path).<ItemId> transform(Item::getId).toSet();
        // index groups the subscriptions by item id and keeps the data service's order within each
        // item.
        final ImmutableListMultimap<ItemId, SubscriptionModel> subscriptionsByItem = FluentIterable
            .from(_likeReadDataService.getSubscribers(pathIds))
            .index(SubscriptionModel::getItemId);

        // The closest explicit subscription decides per person: one on the item beats one on a
        // parent, so unsubscribing from a child stops the mails inherited from its parent.
        final Map<PersonId, Item<?>> decidedMailItem = Maps.newLinkedHashMap();
        // A person is marked decided at the first subscription met, active or not. An inactive one
        // lands only here and not in decidedMailItem, and that is how it blocks the ancestors
        // further up.
        final Set<PersonId> decided = Sets.newHashSet();
        for (final Item<?> item : path) {
            for (final SubscriptionModel subscription : subscriptionsByItem.get(item.getId())) {
                final PersonId subscriber = subscription.getSubscriberId();
                if (!decided.add(subscriber)) {
                    continue;
                }
                if (subscription.getState() == SubscriptionState.SUBSCRIBED) {
                    decidedMailItem.put(subscriber, item);
                }
            }
        }
        // Exclusion comes after the walk, so an excluded person is removed whichever item decided
        // for them.
        if (excludedPersonIds != null) {
            decidedMailItem.keySet().removeAll(excludedPersonIds);
        }
        if (decidedMailItem.isEmpty()) {
            return ImmutableListMultimap.of();
        }

        // Only persons that may still subscribe to the item itself get mails about it.
        final ImmutableSet<PersonId> allowed = context
            .groupByAllowed(itemId, StaticItemAction.LIKE_SUBSCRIBE, decidedMailItem.keySet())
            .get(Boolean.TRUE);
        // Permission is checked on itemId, the item the mail is about, even when the deciding
        // subscription sits on an ancestor.
        final ImmutableListMultimap.Builder<PersonId, Item<?>> result = ImmutableListMultimap.builder();
        // The LinkedHashMap keeps the order in which persons were decided, closest item first.
        for (final Map.Entry<PersonId, Item<?>> entry : decidedMailItem.entrySet()) {
            if (allowed.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result.build();
    }

    /**
     * The item and its ancestors, the item first. Unknown items give an empty path.
     */
    @Nonnull
    private static List<Item<?>> closestFirstPath(final PersonIndependentAuthorizationContext context,
            final ItemId itemId) {
        final ImmutableList<Item<?>> path = context.getItemPathForIds(ImmutableSet.of(itemId)).get(itemId);
        // An empty path still falls back to loading the item alone. The result then holds one
        // element, or none if the item cannot be loaded.
        if (path.isEmpty()) {
            final Item<? extends ItemId> item = context.getItemsByIds(ImmutableSet.of(itemId)).get(itemId);
            return item != null ? ImmutableList.<Item<?>> of(item) : ImmutableList.<Item<?>> of();
        }
        // The path may be given from the root down; the item itself then is its last element.
        final ImmutableList<Item<?>> closestFirst =
            path.get(0).getId().equals(itemId) ? path : path.reverse();
        // If neither end is the item, the path holds only ancestors, so the item is loaded and put
        // in front.
        if (closestFirst.get(0).getId().equals(itemId)) {
            return closestFirst;
        }
        final Item<? extends ItemId> item = context.getItemsByIds(ImmutableSet.of(itemId)).get(itemId);
        if (item == null) {
            // If the item cannot be loaded, the ancestors alone are returned, so their
            // subscriptions are still considered.
            return closestFirst;
        }
        return ImmutableList.<Item<?>> builder().add(item).addAll(closestFirst).build();
    }

    /**
     * Only subscriptions on the given items themselves count, none inherited. Inactive ones are
     * filtered out before grouping.
     */
    @Override
    public <T extends ItemId> ImmutableSetMultimap<T, PersonId> getAllowedDirectSubscribers(
            final PersonIndependentAuthorizationContext context, final Set<T> items) {
        if (items.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        final ImmutableListMultimap<ItemId, PersonId> subscribers = FluentIterable
            .from(_likeReadDataService.getSubscribers(items))
            .filter(SubscriptionModel.IS_SUBSCRIBED)
            .index(SubscriptionModel::getItemId)
            .entries().stream()
            .collect(ImmutableListMultimap.toImmutableListMultimap(Map.Entry::getKey,
                e -> e.getValue().getSubscriberId()));

        final ImmutableSetMultimap.Builder<T, PersonId> result = ImmutableSetMultimap.builder();
        for (final T item : items) {
            // groupByAllowed runs once per item that has active subscribers and keeps those who
            // may still subscribe. Items without subscribers are left out of the result.
            final ImmutableList<PersonId> ofItem = subscribers.get(item);
            if (!ofItem.isEmpty()) {
                result.putAll(item, context.groupByAllowed(item, StaticItemAction.LIKE_SUBSCRIBE, ofItem)
                    .get(Boolean.TRUE));
            }
        }
        return result.build();
    }

    /**
     * Passed straight to the data service, with no permission filter, unlike
     * getAllowedDirectSubscribers.
     */
    @Override
    public int getDirectSubscribersCount(final ItemId itemId) {
        return _likeReadDataService.getSubscribersCount(itemId);
    }

    /**
     * Only the explicit subscription on this item counts, so one on a parent gives false. A null
     * person gives false without a query.
     */
    @Override
    public boolean isSubscribed(final ItemId itemId, @Nullable final PersonId personId) {
        if (personId == null) {
            return false;
        }
        final SubscriptionModel subscription = _likeReadDataService.getExplicitSubscription(itemId, personId);
        return subscription != null && subscription.getState().isSubscribed();
    }

    /**
     * True when any of the items has an active explicit subscription of the person. With no items
     * the answer is false, and no query is made.
     */
    @Override
    public boolean isSubscribed(final Iterable<? extends Item<?>> items, final PersonId personId) {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> pairs = ImmutableSetMultimap.builder();
        for (final Item<?> item : items) {
            pairs.put(item.getId(), personId);
        }
        final ImmutableSetMultimap<ItemId, PersonId> built = pairs.build();
        if (built.isEmpty()) {
            return false;
        }
        return Iterables.any(_likeReadDataService.getExplicitSubscriptions(built).values(),
            SubscriptionModel.IS_SUBSCRIBED);
    }

    /**
     * Example: an item whose asString is "TYPE,42" and person 7 give the payload "TYPE,42|7". The
     * token is that payload in URL-safe Base64 without padding, then a dot, then the payload's
     * HMAC encoded the same way.
     */
    @Override
    public String generateUnsubscribeToken(final ItemId itemId, final PersonId personId) {
        final String payload = itemId.asString() + TOKEN_FIELD_SEPARATOR + personId.getId();
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."
            + encoder.encodeToString(sign(payload));
    }

    @Override
    @CheckForNull
    public PersonId unsubscribeByToken(final String token) {
        // The URL-safe alphabet has no dot, so the first dot is the boundary between payload and
        // signature.
        final int dot = token.indexOf('.');
        // A missing dot and an empty payload part are both rejected here.
        if (dot <= 0) {
            return null;
        }
        final String payload;
        final byte[] signature;
        // Malformed Base64 in either half makes decode throw IllegalArgumentException. That
        // becomes null, like every other rejection.
        try {
            final Base64.Decoder decoder = Base64.getUrlDecoder();
            payload = new String(decoder.decode(token.substring(0, dot)), StandardCharsets.UTF_8);
            signature = decoder.decode(token.substring(dot + 1));
        } catch (final IllegalArgumentException e) {
            return null;
        }
        // The signature is compared before the payload is parsed, so item and person are read only
        // from payloads signed with this service's secret.
        if (!MessageDigest.isEqual(sign(payload), signature)) {
            return null;
        }
        // lastIndexOf splits at the final separator. A value of 0 or less rejects a payload with
        // no separator or with an empty item part.
        final int separator = payload.lastIndexOf(TOKEN_FIELD_SEPARATOR);
        if (separator <= 0) {
            return null;
        }
        final ItemId itemId = ItemId.parseSafe(payload.substring(0, separator));
        final Long personIdValue = parseLong(payload.substring(separator + 1));
        // A null from either parse rejects the token, even though its signature was valid.
        if (itemId == null || personIdValue == null) {
            return null;
        }
        // No permission check runs here; the verified signature is the only condition before the
        // write, which uses the flag true as for an explicit choice.
        final PersonId personId = new PersonId(personIdValue.longValue());
        _likeWriteDataService.setSubscriptionStateAndType(ImmutableSetMultimap.of(itemId, personId),
            SubscriptionState.UNSUBSCRIBED, SubscriptionType.DEFAULT, true);
        subscribersChanged(itemId);
        // A non-null result always means the unsubscribe was written. Every null return happens
        // before any write.
        return personId;
    }

    /**
     * Turns a malformed number into null instead of an exception. Long.valueOf also accepts a
     * leading sign.
     */
    @CheckForNull
    private static Long parseLong(final String s) {
        try {
            return Long.valueOf(s);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * A new Mac on each call keeps this method free of shared mutable state. A
     * GeneralSecurityException, such as an unknown algorithm or an unusable key, is rethrown
     * unchecked.
     */
    @Nonnull
    private byte[] sign(final String payload) {
        try {
            final Mac mac = Mac.getInstance(TOKEN_MAC_ALGORITHM);
            mac.init(new SecretKeySpec(_tokenSecret, TOKEN_MAC_ALGORITHM));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Can't sign unsubscribe token", e);
        }
    }

    @Override
    public ListAndCountAndIndex<PersonTeaserModel> getAllLikers(final ItemId item, final int startIndex,
            final int count, final AuthorizationCheckContextWithLocale context) {
        // Read permission on the single item is required; nothing is filtered as in getLikes.
        context.check(item, StaticItemAction.LIKE_SUBSCRIBE_READ);
        // asList gives index access to the liker set so that a page can be cut from it.
        final ImmutableList<PersonId> likerIds = _likeReadDataService.getAllLikerIds(item).asList();
        // The page is a view of the ids, so a count meant as "all" (Integer.MAX_VALUE) reserves no room.
        final int from = Math.min(Math.max(0, startIndex), likerIds.size());
        // With 10 likers, startIndex 8 and count 5: from is 8 and the length is min(5, 2), so ids
        // 8 and 9 are returned. startIndex 20 gives an empty page, and a negative start is read as
        // 0. Taking the min before adding keeps from + length from overflowing.
        final List<PersonId> page = likerIds.subList(from, from + Math.min(Math.max(0, count), likerIds.size() - from));
        final ImmutableMap<PersonId, PersonTeaserModel> teasers =
            _profileTeaserService.getPersonTeasersByIds(ImmutableSet.copyOf(page), context);
        final ImmutableList<PersonTeaserModel> likers = FluentIterable.from(page)
            .transform(teasers::get)
            .filter(t -> t != null)
            .toList();
        // The total counts all likers, not the returned teasers, which can be fewer when some
        // teasers are missing.
        return new ListAndCountAndIndex<>(likerIds.size(), likers, Math.max(0, startIndex));
    }

    @Override
    public void removeUnallowedSubscriptions(final SetMultimap<? extends ItemId, PersonId> subscriberSetMap,
            final BasePersonIndependentAuthorizationContext context) {
        final ImmutableSetMultimap<ItemId, PersonId> pairs = ImmutableSetMultimap.copyOf(subscriberSetMap);
        final ImmutableSetMultimap.Builder<ItemId, PersonId> notAllowed = ImmutableSetMultimap.builder();
        // One groupByAllowed call per item collects the persons who may no longer subscribe to it.
        for (final ItemId item : pairs.keySet()) {
            notAllowed.putAll(item, context
                .groupByAllowed(item, StaticItemAction.LIKE_SUBSCRIBE, pairs.get(item))
                .get(Boolean.FALSE));
        }
        final ImmutableSetMultimap<ItemId, PersonId> notAllowedPairs = notAllowed.build();
        if (notAllowedPairs.isEmpty()) {
            return;
        }
        // Only subscriptions that exist and are active change; pairs without one stay without.
        final ImmutableSetMultimap.Builder<ItemId, PersonId> toRemove = ImmutableSetMultimap.builder();
        for (final SubscriptionModel subscription : _likeReadDataService.getExplicitSubscriptions(notAllowedPairs).values()) {
            // Only pairs found not allowed are kept, even if the read returns other rows.
            if (subscription.getState().isSubscribed()
                && notAllowedPairs.containsEntry(subscription.getItemId(), subscription.getSubscriberId())) {
                toRemove.put(subscription.getItemId(), subscription.getSubscriberId());
            }
        }
        final ImmutableSetMultimap<ItemId, PersonId> removed = toRemove.build();
        if (removed.isEmpty()) {
            return;
        }
        // The flag false matches the other automatic writes. Only items whose subscriptions
        // actually changed get an event.
        _likeWriteDataService.setSubscriptionStateAndType(removed, SubscriptionState.UNSUBSCRIBED,
            SubscriptionType.DEFAULT, false);
        for (final ItemId item : removed.keySet()) {
            subscribersChanged(item);
        }
    }

    /**
     * Hands the whole batch to the write service, with no authorization check and no subscriber
     * events.
     */
    @Override
    public void subscribeAndOverwriteOldSubscriptions(final Iterable<SubscriptionWithDate> subscriptions) {
        _likeWriteDataService.subscribeAndOverwriteOldSubscriptions(subscriptions);
    }
}
