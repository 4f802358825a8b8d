/*
 * Delays database-dependent startup until the database answers. One bean polls the data source
 * with a query suited to the driver. A bean-factory post-processor makes every SpringLiquibase
 * bean depend on that bean, so schema migrations start only after a query has succeeded.
 */
package de.braretix.onx.datasource;

import de.braretix.toolbox.mybatis.SupportedJdbcDriver;

import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.support.DatabaseStartupValidator;

@Configuration
@ParametersAreNonnullByDefault
public class AwaitDatabaseConnectionConfiguration {

  @Nonnull
  @Bean
  public DatabaseStartupValidator databaseStartupValidator(
      DataSource dataSource,
      @Value("${JDBC.ConnectionURL}") String jdbcUrl,
      @Value("${just.database.awaitTimeoutInS:60}") int timeoutInS,
      @Value("${just.database.awaitIntervalInS:1}") int intervalInS) {

    // Spring's validator runs its query when it is initialized, retrying every intervalInS seconds
    // and failing startup once timeoutInS seconds have passed; with the defaults that is about 60
    // attempts, one per second.
    DatabaseStartupValidator dsv = new DatabaseStartupValidator();
    dsv.setDataSource(dataSource);
    dsv.setTimeout(timeoutInS);
    dsv.setInterval(intervalInS);

    SupportedJdbcDriver driver = SupportedJdbcDriver.driverFromUrl(jdbcUrl);
    String validationQuery;
    // The driver is derived from the JDBC URL; Oracle needs a FROM clause, hence the query against
    // DUAL, while every other driver gets the bare SELECT 1.
    if (SupportedJdbcDriver.ORACLE == driver) {
      validationQuery = "SELECT 'Hello' from DUAL";
    } else {
      validationQuery = "SELECT 1";
    }

    dsv.setValidationQuery(validationQuery);

    return dsv;
  }

  /**
   * Ensures that ALL SpringLiquibase instances depend on the
   * DatabaseStartupValidator, i.e. ensure that liquibase will only start AFTER
   * we could (re)connect to the DB.
   *
   * @return the BeanFactoryPostProcessor
   */
  @Nonnull
  @Bean
  public BeanFactoryPostProcessor rewireBeanDependencies() {
    return beanFactory -> {

      String[] liquibaseIntegration = beanFactory.getBeanNamesForType(
          SpringLiquibase.class);

      // The name must match the bean name of databaseStartupValidator, which Spring takes from the
      // method name; setDependsOn replaces any dependencies the Liquibase definitions declared
      // before.
      Stream.of(liquibaseIntegration).map(beanFactory::getBeanDefinition).
          forEach(beanDefinition -> beanDefinition.setDependsOn(
              new String[]{"databaseStartupValidator"}));
    };

  }
}
