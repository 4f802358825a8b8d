/*
 * Answers whether a language model is available for a tenant by calling an internal HTTP endpoint,
 * optionally caching each tenant's answer for a configured time. The constructor parses the cache
 * lifetime, builds the REST client from the injected builder with the configured base URL, and
 * creates the cache only for a positive lifetime. isLlmAvailable reads through the cache when
 * there is one, otherwise it calls fetchLlmAvailable directly. Every failure path yields false
 * rather than an exception.
 */
package de.braretix.onx.ai;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.braretix.onx.container.shared.model.TenantId;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.convert.DurationStyle;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

@Service
public class AiInternalApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(AiInternalApiConnector.class);

    private static final String LLM_AVAILABLE_PATH = "/llm/available";
    private static final Duration DEFAULT_CACHE_TTL = Duration.ofSeconds(60);

    private final RestClient _aiClient;
    /**
     * Null when caching is disabled; otherwise maps each tenant to its last fetched availability.
     */
    private final @Nullable Cache<TenantId, Boolean> _llmAvailableCache;

    @Autowired
    public AiInternalApiConnector(
            @Value("${just-ai.internalApi.url:https://localhost:8003/ai/internal}") final String aiInternalApiUrl,
            @Value("${just-ai.llmAvailable.cache.ttl:60s}") final String cacheTtlValue,
            final RestClient.Builder mtlsBuilder) {
        // An unparsable property value falls back to 60 seconds instead of failing bean creation.
        Duration cacheTtl = parseCacheTtlWithFallback(cacheTtlValue);

        _aiClient = mtlsBuilder.baseUrl(aiInternalApiUrl).build();
        // A zero or negative lifetime, such as "0s", disables caching so every call reaches the
        // service.
        _llmAvailableCache = cacheTtl.isZero() || cacheTtl.isNegative()
                ? null
                : CacheBuilder.newBuilder().expireAfterWrite(cacheTtl.toMillis(), TimeUnit.MILLISECONDS).build();

        if (_llmAvailableCache == null) {
            LOG.info("AI-Service llm availability cache disabled (ttl={})", cacheTtl.toSeconds());
        } else {
            LOG.info("AI-Service llm availability cache enabled (ttl={})", cacheTtl.toSeconds());
        }
    }

    public boolean isLlmAvailable(final TenantId tenantId) {
        if (_llmAvailableCache == null) {
            return fetchLlmAvailable(tenantId);
        }

        try {
            // The loader runs once per tenant until the entry expires; since fetchLlmAvailable
            // catches its own errors, a false from a failed request is also cached for the full
            // lifetime.
            return _llmAvailableCache.get(tenantId, () -> fetchLlmAvailable(tenantId));
        } catch (ExecutionException e) {
            LOG.warn("Failed to determine llm availability for tenant {}. Assuming it is not available.", tenantId, e);
            return false;
        }
    }

    private boolean fetchLlmAvailable(final TenantId tenantId) {
        try {
            // Boolean.TRUE.equals turns a null or false body into false.
            return Boolean.TRUE.equals(_aiClient.get()
                    .uri(uriBuilder -> uriBuilder
                            .path(LLM_AVAILABLE_PATH)
                            .queryParam("tenantId", tenantId.asString())
                            .build())
                    .retrieve()
                    .body(Boolean.class));
        } catch (Exception e) {
            LOG.warn("Request to AI-Service {} failed for tenant {}. Assuming llm is not available.",
                    LLM_AVAILABLE_PATH,
                    tenantId,
                    e);
            return false;
        }
    }

    private static Duration parseCacheTtlWithFallback(final String cacheTtlValue) {
        try {
            // Accepts both the simple form like "60s" and the ISO-8601 form like "PT60S".
            return DurationStyle.detectAndParse(cacheTtlValue);
        } catch (Exception e) {
            LOG.warn("Invalid value '{}' for property 'just-ai.llmAvailable.cache.ttl'. Falling back to default ttl={}s.",
                    cacheTtlValue,
                    DEFAULT_CACHE_TTL.toSeconds(),
                    e);
            return DEFAULT_CACHE_TTL;
        }
    }
}
