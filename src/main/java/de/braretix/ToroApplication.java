/*
 * Starts the application as a Spring Boot program through its main method. It switches off the
 * auto-configuration for the JDBC data source and transaction manager, Kafka, FreeMarker and LDAP.
 * It also pulls in XML bean definitions, binds StorageCacheProperties from configuration, enables
 * the permission request connector, and scans one package for remote application event types.
 */
package de.braretix;

import de.braretix.onx.storage.business.impl.StorageCacheProperties;
import de.braretix.permission.client.rest.EnablePermissionRequestConnector;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.freemarker.autoconfigure.FreeMarkerAutoConfiguration;
import org.springframework.boot.jdbc.autoconfigure.DataSourceAutoConfiguration;
import org.springframework.boot.jdbc.autoconfigure.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.kafka.autoconfigure.KafkaAutoConfiguration;
import org.springframework.boot.ldap.autoconfigure.LdapAutoConfiguration;
import org.springframework.cloud.bus.jackson.RemoteApplicationEventScan;
import org.springframework.context.annotation.ImportResource;

/**
 * The classpath*: prefix in the import below loads every applicationContext.xml found on the
 * classpath, not just the first. That means beans can come from several jars at once.
 */
@RemoteApplicationEventScan(basePackages = { "de.braretix.superoperty" })
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class, DataSourceTransactionManagerAutoConfiguration.class, KafkaAutoConfiguration.class,
        FreeMarkerAutoConfiguration.class, LdapAutoConfiguration.class })
@EnablePermissionRequestConnector
@ImportResource({ "classpath*:applicationContext.xml" })
@EnableConfigurationProperties(StorageCacheProperties.class)
public class ToroApplication {

    public static void main(final String[] args) {

        SpringApplication.run(ToroApplication.class, args);

    }
}
