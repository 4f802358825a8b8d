/*
 * Registers the MyBatis mapper interfaces found in the packages of five marker classes and binds
 * them to the session factory whose bean name SqlSessionFactoryBean publishes as a constant. It
 * also exposes a DAOSupport bean for the database driver derived from the JDBC connection URL
 * property. SqlSessionFactoryBean parses the same property, so both beans agree on the database.
 */
package de.braretix.onx.mybatis;

import de.braretix.onx.newszoom.integration.persistence.mapper.NewszoomPersistenceScanMarker;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.TrustedDevicePersistenceScanMarker;
import de.braretix.onx.tenantdesign.persistence.TenantThemePersistenceScanMarker;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationPersistenceScanMarker;
import de.braretix.polls.persistence.mapper.PollPersistenceScanMarker;
import de.braretix.toolbox.mybatis.DAOSupport;
import de.braretix.toolbox.mybatis.SupportedJdbcDriver;
import de.braretix.toolbox.mybatis.result.DAOSupportImpl;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configures MyBatis Persistence.
 */
@Configuration
@MapperScan(
    basePackageClasses = {
      NewszoomPersistenceScanMarker.class,
      TrustedDevicePersistenceScanMarker.class,
      TenantThemePersistenceScanMarker.class,
      TenantInvitationPersistenceScanMarker.class,
      PollPersistenceScanMarker.class
    },
    sqlSessionFactoryRef = SqlSessionFactoryBean.SQL_SESSION_FACTORY)
@ParametersAreNonnullByDefault
public class MybatisPersistenceConfiguration {

  /** Bean providing DAO support for the JDBC driver of the configured connection URL. */
  @Bean
  public @Nonnull DAOSupport daoSupport(
      final @Value("${JDBC.ConnectionURL}") String connectionUrl) {
    // The driver is resolved once, when the bean is created. An unrecognised URL fails here, at
    // startup, rather than on first database access.
    final SupportedJdbcDriver supportedJdbcDriver = SupportedJdbcDriver.driverFromUrl(
        connectionUrl);
    // The supplier only returns the captured driver and never re-reads the URL, so every caller of
    // DAOSupport sees the same value.
    return new DAOSupportImpl(() -> supportedJdbcDriver);
  }
}
