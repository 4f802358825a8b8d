/*
 * Builds the application's MyBatis SqlSessionFactory as a Spring service, created only after the
 * bean named liquibase. The constructor fixes the data source, the type-handler package,
 * Spring-managed transactions and a custom builder, and parses the driver from the connection URL.
 * During buildSqlSessionFactory the driver is published statically to
 * AbstractDriverSpecificTypeHandler and cleared afterwards. The nested builder then adjusts the
 * configuration: batch executor, driver-dependent null type and database id, no cache, four
 * mappers, and a plugin that wraps each Executor in an AutoFlushExecutor.
 */
package de.braretix.onx.mybatis;

import de.braretix.onx.newszoom.integration.persistence.mapper.NewsZoomSettingsMapper;
import de.braretix.onx.tenantdesign.persistence.TenantThemeMapper;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationMapper;
import de.braretix.polls.persistence.mapper.PollMapper;
import de.braretix.toolbox.mybatis.AutoFlushExecutor;
import de.braretix.toolbox.mybatis.SupportedJdbcDriver;
import de.braretix.toolbox.mybatis.type.AbstractDriverSpecificTypeHandler;

import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Creates a {@link org.apache.ibatis.session.SqlSessionFactory} for this web-app.
 */
@ParametersAreNonnullByDefault
@DependsOn("liquibase")
@Service(SqlSessionFactoryBean.SQL_SESSION_FACTORY)
public class SqlSessionFactoryBean extends org.mybatis.spring.SqlSessionFactoryBean {

  /**
   * This bean name is the one MybatisPersistenceConfiguration passes as sqlSessionFactoryRef to
   * its mapper scan.
   */
  public static final String SQL_SESSION_FACTORY = "sqlSessionFactoryBean";

  private final SupportedJdbcDriver _driver;

  /**
   * Each AutoFlushExecutor receives this size. It comes from just.jdbc.batchsize, or 500 when that
   * property is absent.
   */
  private final int _batchSize;

  @Autowired
  public SqlSessionFactoryBean(
      final DataSource dataSource,
      @Value("${JDBC.ConnectionURL}") final String jdbcConnectionUrl,
      @Value("${just.jdbc.batchsize:500}") final int batchSize) {
    _batchSize = batchSize;
    _driver = SupportedJdbcDriver.driverFromUrl(jdbcConnectionUrl);
    setDataSource(dataSource);
    // Every type handler in this package is registered, including the PersonId, ItemId and UUID
    // handlers.
    setTypeHandlersPackage("de.braretix.onx.mybatis.typehandler");
    setTransactionFactory(new SpringManagedTransactionFactory());
    // The builder is a non-static inner class, so it reads this instance's _driver and _batchSize
    // when build runs.
    setSqlSessionFactoryBuilder(new SqlSessionFactoryBuilderExtension());
  }

  @Override
  protected SqlSessionFactory buildSqlSessionFactory() throws Exception {
    // Type handlers from the package are instantiated inside super.buildSqlSessionFactory, so the
    // static driver is set only for that span and reset to null once the factory exists.
    AbstractDriverSpecificTypeHandler.setJdbcDriver(_driver);
    final SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
    AbstractDriverSpecificTypeHandler.setJdbcDriver(null);
    return sqlSessionFactory;
  }

  @ParametersAreNonnullByDefault
  private final class SqlSessionFactoryBuilderExtension extends SqlSessionFactoryBuilder {

    @Override
    public SqlSessionFactory build(final Configuration config) {
      // With BATCH as the default, statements are queued instead of executed one by one. The
      // wrapping executor below is given _batchSize.
      config.setDefaultExecutorType(ExecutorType.BATCH);
      config.setJdbcTypeForNull(jdbcTypeForNull(_driver));
      // The database id is the enum constant's name, for example ORACLE, so mapper statements can
      // be selected per database.
      config.setDatabaseId(_driver.name());
      // This disables MyBatis's second-level cache for all mappers.
      config.setCacheEnabled(false);

      // register all Mappers
      config.addMapper(NewsZoomSettingsMapper.class);

      config.addMapper(TenantThemeMapper.class);
      config.addMapper(PollMapper.class);

      config.addMapper(TenantInvitationMapper.class);

      config.addInterceptor(new Interceptor() {

        @Override
        public void setProperties(final Properties properties) {
          // no properties
        }

        @Override
        public Object plugin(final Object target) {
          // Only executors are wrapped; statement, parameter and result handlers pass through
          // unchanged.
          if (target instanceof Executor) {
            return new AutoFlushExecutor((Executor) target, _batchSize);
          } else {
            return target;
          }
        }

        @Override
        public Object intercept(final Invocation invocation) {
          // MyBatis never calls this method, because plugin returns its own wrapper instead of a
          // Plugin proxy.
          throw new UnsupportedOperationException();
        }
      });

      return super.build(config);
    }

    @Nonnull
    private JdbcType jdbcTypeForNull(final SupportedJdbcDriver driver) {
      // ORACLE maps to NULL, while POSTGRES and any other driver fall through to OTHER.
      switch (driver) {
        case ORACLE:
          return JdbcType.NULL;

        case POSTGRES:
          return JdbcType.OTHER;

        default:
          return JdbcType.OTHER;
      }
    }
  }
}
