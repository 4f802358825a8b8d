/*
 * Builds the Spring beans for auditing: a service that hands audit records to a thread pool, an
 * SLF4J logger and an iBATIS database logger to choose between, and a Hikari pool plus
 * SqlMapClient that back the database logger. The service picks its logger when it is created, by
 * looking up the bean named by the auditing.logger.type property followed by "AuditingLogger". All
 * beans except the service are lazy, so each one is created only when something first requests it.
 * When auditing.enabled is false, the service and data source factories return null.
 */
package de.braretix.onx.auditing;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.transaction.TransactionException;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import de.braretix.onx.auditing.business.AuditingLogger;
import de.braretix.onx.auditing.business.AuditingService;
import de.braretix.onx.auditing.business.impl.AuditingServiceImpl;
import de.braretix.onx.auditing.business.impl.SLF4JAuditingLoggerImpl;
import de.braretix.onx.auditing.integration.persistence.ibatis.IbatisAuditingLogger;
import de.braretix.onx.auditing.integration.persistence.ibatis.impl.IbatisAuditingLoggerImpl;
import de.braretix.onx.common.shared.server.TransactionHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class AuditingConfiguration
{
	private static final Logger LOG = LoggerFactory.getLogger( AuditingConfiguration.class);

	@Bean
	@CheckForNull
	static AuditingService auditingService(
		final ApplicationContext context,
		@Value("${auditing.enabled}") final boolean auditingEnabled,
		@Value("${auditing.logger.type}") final String loggerType)
	{
		// With auditing off there is no service bean, and the logger and executor are never
		// requested, so those lazy beans are not created.
		if( !auditingEnabled) {
			LOG.info( "Auditing disabled. Skip creating auditingService.");
			return null;
		}

		LOG.info( "Auditing enabled. AuditingService with logger type {} will be created.", loggerType);

		// The bean name is derived from the property: a type of "file" resolves
		// "fileAuditingLogger" and "db" resolves "dbAuditingLogger". Any other value has no
		// matching bean, so getBean throws.
		final AuditingLogger auditingLogger =
			context.getBean( loggerType + "AuditingLogger", AuditingLogger.class);

		// The executor is looked up by name instead of being injected, so the lazy bean is created
		// only on the enabled path.
		final Executor auditingExecutor = context.getBean( "auditingExecutor", Executor.class);

		return new AuditingServiceImpl( auditingLogger, auditingExecutor);
	}

	@Bean
	@Nonnull
	@Lazy
	static AuditingLogger fileAuditingLogger()
	{
		return new SLF4JAuditingLoggerImpl();
	}

	@Bean
	@Nonnull
	@Lazy
	static IbatisAuditingLogger dbAuditingLogger(
			final @Qualifier("auditingSqlMapClient") SqlMapClient auditingSqlMapClient,
			final TransactionHelper transactionHelper)
	{
		return new IbatisAuditingLoggerImpl( auditingSqlMapClient, transactionHelper);
	}

	@Bean
	@Nonnull
	@Lazy
	static Executor auditingExecutor()
	{
		// The three core threads take tasks first. Further tasks wait in the queue of 1000, and
		// the pool grows towards 10 threads only once the queue is full. When both are full,
		// CallerRunsPolicy runs the task on the submitting thread, so the caller is slowed down
		// and the entry is not dropped.
		final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize( 3);
		executor.setMaxPoolSize( 10);
		executor.setQueueCapacity( 1000);
		executor.setRejectedExecutionHandler( new ThreadPoolExecutor.CallerRunsPolicy());

		return executor;
	}

	/**
	 * destroyMethod "close" shuts down the Hikari pool when the context closes.
	 */
	@Bean(name = "auditingDataSource", destroyMethod = "close")
	@Lazy
	@CheckForNull
	static DataSource auditingDataSource(
		@Value("${auditing.enabled}") final boolean auditingEnabled,
		@Value("${auditing.JDBC.ConnectionURL:${JDBC.ConnectionURL}}") final String connectionURL,
		@Value("${auditing.JDBC.Driver:${JDBC.Driver}}") final String driverClassName,
		@Value("${auditing.JDBC.Username:${JDBC.Username}}") final String username,
		@Value("${auditing.JDBC.Password:${JDBC.Password}}") final String password,
		@Value("${auditing.hikariCP.maximumPoolSize:10}") final int maximumPoolSize,
		@Value("${auditing.hikariCP.minimumIdle:${auditing.hikariCP.maximumPoolSize:1}}") final int minimumIdle,
		@Value("${auditing.hikariCP.connectionTimeout:30000}") final long connectionTimeout,
		@Value("${auditing.hikariCP.idleTimeout:600000}") final long idleTimeout,
		@Value("${auditing.hikariCP.maxLifetime:1800000}") final long maxLifetime)
	{
		if( !auditingEnabled) {
			LOG.info( "Auditing disabled. Skip creating auditingDataSource.");
			return null;
		}

		// Each JDBC setting falls back to the shared JDBC.* property. If minimumIdle is unset it
		// takes auditing.hikariCP.maximumPoolSize, and if that is unset too it becomes 1 while the
		// maximum pool size defaults to 10. Timeouts are in milliseconds: 30 s to get a
		// connection, 10 min idle, 30 min lifetime.
		final HikariConfig config = new HikariConfig();
		config.setPoolName( "auditingHikariCP");
		config.setJdbcUrl( connectionURL);
		config.setUsername( username);
		config.setPassword( password);
		config.setDriverClassName( driverClassName);
		config.setMaximumPoolSize( maximumPoolSize);
		config.setMinimumIdle( minimumIdle);
		config.setConnectionTimeout( connectionTimeout);
		config.setIdleTimeout( idleTimeout);
		config.setMaxLifetime( maxLifetime);

		return new HikariDataSource( config);
	}

	@Bean
	@Lazy
	@Nonnull
	static SqlMapClient auditingSqlMapClient(
			@Value("${auditing.JDBC.DBType:${JDBC.DBType}}") final String dbType,
			@Qualifier("auditingDataSource") final DataSource auditingDataSource)
			throws	InstantiationException,
					IllegalAccessException,
					IOException,
					SQLException,
					TransactionException,
					Exception
	{
		final SqlMapClientFactoryBean factoryBean = new SqlMapClientFactoryBean();
		// The mapping file is chosen by database type, so a dbType of X loads
		// etc/sql-map-config-auditing-X.xml from the classpath.
		factoryBean.setConfigLocation( new ClassPathResource( "etc/sql-map-config-auditing-" + dbType + ".xml"));
		factoryBean.setDataSource( auditingDataSource);
		// The factory bean is created here rather than registered with Spring, so
		// afterPropertiesSet must be called by hand to build the client before getObject can
		// return it.
		factoryBean.afterPropertiesSet();
		return factoryBean.getObject();
	}
}
