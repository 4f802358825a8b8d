/*
 * Builds Solr HTTP clients for a write URL and a read URL at startup, exposes them as the
 * "writeSolrServer" and "readSolrServer" beans, and closes them on shutdown. When both URLs are
 * equal, no read client is created and the read bean falls back to the write client, so both bean
 * names then share one instance. The bean methods return whatever init stored, so they rely on
 * init having run first.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configures a {@link SolrClient} for Juco.
 */
@Configuration
public class JucoSolrClientConfiguration {

    @Autowired
    @Value("${SOLR.readCommonUrl}")
    private String _readUrl;

    @Autowired
    @Value("${SOLR.writeCommonUrl}")
    private String _writeUrl;

    private SolrClient _writeSolrClient;
    private SolrClient _readSolrClient;

    /**
     * Initializes the beans.
     */
    @PostConstruct
    public void init() {
        _writeSolrClient = createWriteSolrClient();
        _readSolrClient = createReadSolrClient();
    }

    @CheckForNull
    private SolrClient createReadSolrClient() {
        // Equal URLs would give a second client for the same address, so null is returned to mean
        // "use the write client" instead.
        if (_writeUrl.equals(_readUrl)) {
            return null;
        }
        return new HttpSolrClient.Builder(_readUrl).build();
    }

    /**
     * Creates a new {@link SolrClient}.
     * 
     * @return The client
     */
    @Nonnull
    private SolrClient createWriteSolrClient() {
        return new HttpSolrClient.Builder(_writeUrl).build();
    }

    /**
     * @return The client
     */
    @Bean(name = "writeSolrServer")
    @Nonnull
    public SolrClient getWriteSolrClient() {
        return _writeSolrClient;
    }

    /**
     * @return The client
     */
    @Bean(name = "readSolrServer")
    @Nonnull
    public SolrClient getReadSolrClient() {
        // Returns the separate read client when one was built, otherwise the write client;
        // firstNonNull throws if both are still null.
        return MoreObjects.firstNonNull(_readSolrClient, _writeSolrClient);
    }

    /**
     * Closes the client.
     * 
     * @throws IOException If something fails.
     */
    @PreDestroy
    public void destroy() throws IOException {
        // The read client is null whenever the URLs matched. Closing only the write client in that
        // case avoids closing the shared instance twice.
        if (_readSolrClient != null) {
            _readSolrClient.close();
        }
        _writeSolrClient.close();
    }
}
