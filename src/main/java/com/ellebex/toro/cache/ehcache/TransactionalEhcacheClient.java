/*
 * Wraps another EhcacheClient so that, while Spring transaction synchronization is active on the
 * current thread, deletions and flushes are held back in a per-thread recorder instead of reaching
 * the wrapped client. Each public method asks delegate() which client to use: the wrapped client
 * outside a transaction, or the thread's ThreadLocalWrapper inside one. The wrapper hides recorded
 * invalidations from reads and writes and replays them against the wrapped client after commit. On
 * any completion the thread-local is cleared, so a rolled-back transaction simply drops what it
 * recorded.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.TrueFuture;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Inside a transaction, invalidations are only recorded and applied to the delegate after the commit.
 * Invalidated keys and caches are hidden from reads until then.
 */
@ParametersAreNonnullByDefault
public class TransactionalEhcacheClient implements EhcacheClient {
    private static final Logger LOG = LoggerFactory.getLogger(TransactionalEhcacheClient.class);

    @VisibleForTesting
    final EhcacheClient _delegate;
    /**
     * Each thread builds its wrapper on its first get(), and the wrapper's constructor registers a
     * transaction synchronization. So get() may only be called while synchronization is active,
     * which delegate() ensures by checking first.
     */
    private final ThreadLocal<ThreadLocalWrapper> _transactionDelegate = ThreadLocal.withInitial(ThreadLocalWrapper::new);

    private class ThreadLocalWrapper implements EhcacheClient {
        /**
         * Keys deleted per cache in this transaction. A cache listed in _invalidatedCaches has no
         * entries here, because deleteAll removes them.
         */
        private final SetMultimap<EhCacheName, String> _invalidatedKeys = HashMultimap.create();
        private final Set<EhCacheName> _invalidatedCaches = new HashSet<>();
        /**
         * Once flush() sets this, every cache and key reads as invalidated for the rest of the
         * transaction.
         */
        private boolean _flushed = false;

        private ThreadLocalWrapper() {
            // Registering in the constructor ties each new recorder to the commit and completion
            // callbacks of the transaction that is current when it is created.
            registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    LOG.debug("after commit {} {}", _invalidatedKeys, _invalidatedCaches);
                    // A flush supersedes everything, so only the wrapped client's flush runs.
                    // Otherwise key deletions run first, skipping caches that are about to be
                    // cleared whole, and then those whole caches are cleared.
                    if (_flushed) {
                        _delegate.flush();
                    } else {
                        _invalidatedKeys.asMap().forEach((cacheName, keys) -> {
                            if (!_invalidatedCaches.contains(cacheName)) {
                                _delegate.deleteKeys(cacheName, keys);
                            }
                        });
                        _invalidatedCaches.forEach(_delegate::deleteAll);
                    }
                }

                @Override
                public void afterCompletion(int status) {
                    // Runs after both commit and rollback. Removing the value makes the next
                    // transaction on this thread build and register a fresh wrapper rather than
                    // reuse old records.
                    _transactionDelegate.remove();
                }
            });
        }

        private boolean isInvalidated(EhCacheName cacheName) {
            return _flushed
                    || _invalidatedCaches.contains(cacheName);
        }

        private boolean isInvalidated(EhCacheName cacheName, String key) {
            return isInvalidated(cacheName)
                    || _invalidatedKeys.containsEntry(cacheName, key);
        }

        @Override
        public <T> T get(EhCacheName cacheName, String key) {
            // Hidden entries read as misses, so the transaction sees its own deletions before they
            // reach the wrapped client.
            return isInvalidated(cacheName, key) ? null : _delegate.get(cacheName, key);
        }

        @Override
        public <T> Map<String, T> getBulk(EhCacheName cacheName, Collection<String> keys) {
            if (isInvalidated(cacheName)) {
                return ImmutableMap.of();
            }
            // Example: for keys [a, b, c] with b deleted in this transaction, the wrapped client
            // is asked only for a and c, so b is missing from the result like any other miss.
            final Set<String> invalidatedKeys = _invalidatedKeys.get(cacheName);
            final Collection<String> remainingKeys = invalidatedKeys.isEmpty()
                    ? keys
                    : Sets.difference(ImmutableSet.copyOf(keys), invalidatedKeys);
            return _delegate.getBulk(cacheName, remainingKeys);
        }

        @Override
        public Future<Boolean> add(EhCacheName cacheName, String key, Object o) {
            // Values for keys this transaction has invalidated are not stored, but the call still
            // reports success.
            return isInvalidated(cacheName, key) ? TrueFuture.INSTANCE : _delegate.add(cacheName, key, o);
        }

        @Override
        public Future<Boolean> delete(EhCacheName cacheName, String key) {
            // No key is recorded when its whole cache, or everything, is already invalidated,
            // since that broader invalidation covers it.
            if (!isInvalidated(cacheName)) {
                _invalidatedKeys.put(cacheName, key);
            }
            return TrueFuture.INSTANCE;
        }

        @Override
        public Future<Boolean> deleteKeys(EhCacheName cacheName, Iterable<String> stringKeys) {
            if (!isInvalidated(cacheName)) {
                _invalidatedKeys.putAll(cacheName, stringKeys);
            }
            return TrueFuture.INSTANCE;
        }

        @Override
        public void deleteAll(EhCacheName cacheName) {
            // The per-key records for this cache are dropped because clearing the whole cache at
            // commit covers them.
            _invalidatedCaches.add(cacheName);
            _invalidatedKeys.removeAll(cacheName);
        }

        @Override
        public Future<Boolean> flush() {
            _flushed = true;
            // Both collections can be emptied because afterCommit only flushes the wrapped client
            // when the flag is set.
            _invalidatedCaches.clear();
            _invalidatedKeys.clear();
            return TrueFuture.INSTANCE;
        }
    }

    public TransactionalEhcacheClient(EhcacheClient delegate) {
        _delegate = delegate;
    }

    @VisibleForTesting
    void registerSynchronization(TransactionSynchronizationAdapter transactionSynchronizationAdapter) {
        TransactionSynchronizationManager.registerSynchronization(transactionSynchronizationAdapter);
    }

    @VisibleForTesting
    @Nonnull
    EhcacheClient delegate() {
        // Without active synchronization the wrapped client is used directly, so invalidations
        // take effect at once.
        return isInTransaction()
                ? _transactionDelegate.get()
                : _delegate;
    }

    @VisibleForTesting
    boolean isInTransaction() {
        return TransactionSynchronizationManager.isSynchronizationActive();
    }

    @Override
    public <T> T get(EhCacheName cacheName, String key) {
        return delegate().get(cacheName, key);
    }

    @Override
    public <T> Map<String, T> getBulk(EhCacheName cacheName, Collection<String> keys) {
        return delegate().getBulk(cacheName, keys);
    }

    @Override
    public Future<Boolean> add(EhCacheName cacheName, String key, Object o) {
        return delegate().add(cacheName, key, o);
    }

    @Override
    public Future<Boolean> delete(EhCacheName cacheName, String key) {
        return delegate().delete(cacheName, key);
    }

    @Override
    public Future<Boolean> deleteKeys(EhCacheName cacheName, Iterable<String> stringKeys) {
        return delegate().deleteKeys(cacheName, stringKeys);
    }

    @Override
    public void deleteAll(EhCacheName cacheName) {
        delegate().deleteAll(cacheName);
    }

    @Override
    public Future<Boolean> flush() {
        return delegate().flush();
    }
}
