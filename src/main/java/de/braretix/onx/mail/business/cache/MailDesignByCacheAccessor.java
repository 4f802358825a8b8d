package de.braretix.onx.mail.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.integration.persistence.MailDesignDAO;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesign;

import org.jspecify.annotations.Nullable;

/**
 * Cached accessor for {@link DBMailDesign}, keyed by {@link TenantId}.
 * <p>
 * Used by {@link de.braretix.onx.mail.business.impl.MailDesignService} to cache the per-tenant {@link DBMailDesign} rows, with
 * invalidation on {@code saveTenantDesign}/{@code resetTenantDesign}. The global fallback is resolved in the service layer, not here.
 */
public class MailDesignByCacheAccessor extends AbstractSingleLoadingCacheAccessor<MailDesignServiceEhCacheName, TenantId, DBMailDesign> {
    private final MailDesignDAO _mailDesignDAO;

    public MailDesignByCacheAccessor(final EhcacheClient cache, final MailDesignDAO mailDesignDAO) {
        super(cache, MailDesignServiceEhCacheName.MAIL_DESIGN);
        _mailDesignDAO = mailDesignDAO;
    }

    @Override
    protected @Nullable DBMailDesign getFromDatabaseSingle(final TenantId tenantId) {
        // A tenant without an override row yields null; MailDesignService.getMailDesign reads null
        // as "use the global design".
        return _mailDesignDAO.getByTenantId(tenantId).orElse(null);
    }

    @Override
    protected String keyToString(final TenantId tenantId) {
        // Entries are keyed by the tenant id's string form, so equal strings share one entry.
        return tenantId.toString();
    }

    /**
     * Builds a new instance with every field copied, timestamps included, so the value handed out
     * is never the same object as the cached one.
     */
    @Override
    protected DBMailDesign copyObject(final DBMailDesign value) {
        final DBMailDesign copy = new DBMailDesign(value.getTenantId(), value.getHeaderLogoId(), value.getButtonColor(),
            value.getButtonTextColor(), value.getLinkColor());
        copy.setCreatedAt(value.getCreatedAt());
        copy.setUpdatedAt(value.getUpdatedAt());
        return copy;
    }
}
