package de.braretix.onx.mail.business.cache;

import com.ellebex.toro.cache.ehcache.EhCacheName;

/**
 * EhCache cache-name enum for the mail module.
 */
public enum MailDesignServiceEhCacheName implements EhCacheName {
    /**
     * Per-tenant mail design rows. Keyed by {@link de.braretix.onx.container.shared.model.TenantId}.
     * <p>
     * Note: the global design is <em>not</em> stored in this cache; it is resolved separately by the service layer.
     */
    MAIL_DESIGN("mail.design");

    private final String _prefix;

    MailDesignServiceEhCacheName(final String prefix) {
        _prefix = prefix;
    }

    @Override
    public String getCacheName() {
        // The prefix is the cache name, "mail.design" for MAIL_DESIGN.
        return _prefix;
    }

    @Override
    public int getMaxElements() {
        // At most 1000 entries, so at most 1000 tenants' design rows are held at once.
        return 1000;
    }
}
