package de.braretix.onx.message.search.business.impl;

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
 * Spring Configuration Klasse welche einen Schreibenden und Lesenden Solr Server konfiguriert
 */
@Configuration
public class ChatSearchSolrClientConfiguration {

    /**
     * Name des Core welchen wir suchen
     */
    private static final String CORE_NAME = "chat";

    /**
     * When both properties hold the same URL, no separate read client is created.
     */
    @Autowired
    @Value("${SOLR.readChatUrl}")
    private String _readUrl;

    @Autowired
    @Value("${SOLR.writeChatUrl}")
    private String _writeUrl;

    private SolrClient _writeChatSolrClient;

    private SolrClient _readChatSolrClient;

    /**
     * Methode, welche die SOLR Server Objekte initialisiert.
     */
    @PostConstruct
    public void init() {
        _writeChatSolrClient = createWriteChatSolrClient();
        _readChatSolrClient = createReadChatSolrClient();
    }

    /**
     * Erstellt einen Clienten zum lesen von Konversationen gegen den SOLR Server.
     */
    @CheckForNull
    private SolrClient createReadChatSolrClient() {
        // Equal URLs return null, so the read bean falls back to the write client and only one
        // connection is used.
        if (_writeUrl.equals(_readUrl)) {
            return null;
        } else {
            return new HttpSolrClient.Builder(_readUrl).build();
        }
    }

    /**
     * Erstellt einen Clienten zum Schreiben von Konversationen gegen den SOLR Server.
     */
    @Nonnull
    private SolrClient createWriteChatSolrClient() {
        return new HttpSolrClient.Builder(_writeUrl).build();
    }

    /**
     * Gibt einen Schreibenden Client zurueck
     */
    @Bean(name = "writeChatSolrServer")
    @Nonnull
    public SolrClient getWriteChatSolrClient() {
        return _writeChatSolrClient;
    }

    /**
     * Gibt einen Servertypen zurueck, der fuer das Auslesen benutzt werden soll.
     *
     * @return Der fuer das auslesen der Webanwendung verwendete SOLR-Server oder der normale wenn es keinen extra
     * Lesenden Server gibt
     */
    @Bean(name = "readChatSolrServer")
    @Nonnull
    public SolrClient getReadChatSolrClient() {
        // When no separate read client exists, the write client is returned, so this bean is never
        // null after init.
        return MoreObjects.firstNonNull(_readChatSolrClient, _writeChatSolrClient);
    }

    /**
     * Shutdown-Methode, um die SOLRClients zu stoppen.
     *
     * @throws IOException Wenn der SOLRClient nicht geschlossen werden konnte
     */
    @PreDestroy
    public void destroy() throws IOException {
        // The read client is closed only if it is separate, so a shared write client is closed
        // exactly once.
        if (_readChatSolrClient != null) {
            _readChatSolrClient.close();
        }
        _writeChatSolrClient.close();
    }
}
