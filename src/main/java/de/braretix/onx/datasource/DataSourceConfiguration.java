/*
 * Builds the pooled DataSource with HikariCP from the JDBC.* and hikariCP.* properties, falling
 * back to built-in defaults for pool size and timeouts; Spring calls close on the pool at context
 * shutdown.
 */
package de.braretix.onx.datasource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class DataSourceConfiguration {

  @Bean(name = "dataSource", destroyMethod = "close")
  @Nonnull
  static DataSource dataSource(
      @Value("${JDBC.ConnectionURL}") final String connectionURL,
      @Value("${JDBC.Driver}") final String driverClassName,
      @Value("${JDBC.Username}") final String username,
      @Value("${JDBC.Password}") final String password,
      @Value("${hikariCP.maximumPoolSize:20}") int maximumPoolSize,
      @Value("${hikariCP.minimumIdle:5}") int minimumIdle,
      @Value("${hikariCP.connectionTimeout:30000}") long connectionTimeout,
      @Value("${hikariCP.idleTimeout:600000}") long idleTimeout,
      @Value("${hikariCP.maxLifetime:1800000}") long maxLifetime) {
    HikariConfig config = new HikariConfig();
    config.setPoolName("defaultHikariCP");
    config.setJdbcUrl(connectionURL);
    config.setUsername(username);
    config.setPassword(password);
    config.setDriverClassName(driverClassName);
    // A negative value makes Hikari skip failing on the initial connection attempt, so the pool is
    // created even while the database is unreachable.
    config.setInitializationFailTimeout(-1);

    // With the defaults the pool holds up to 20 connections and tries to keep 5 idle.
    config.setMaximumPoolSize(maximumPoolSize);
    config.setMinimumIdle(minimumIdle);

    // All three are milliseconds: the defaults are 30 s to wait for a connection, 10 min before an
    // idle one is retired, and 30 min as a connection's longest life.
    config.setConnectionTimeout(connectionTimeout);
    config.setIdleTimeout(idleTimeout);
    config.setMaxLifetime(maxLifetime);

    return new HikariDataSource(config);
  }
}
