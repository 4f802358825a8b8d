/*
 * Registers a Liquibase bean named "liquibase" that migrates the DataSource, choosing a classpath
 * changelog from the JDBC.DBType property and the active Spring profiles.
 */
package de.braretix.onx;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class LiquibaseConfiguration
{

    /**
     * Active only when neither test profile is on; the two profile conditions are complementary,
     * so exactly one method supplies the bean.
     */
    @Profile("!integration-test & !test")
    @Bean(name = "liquibase")
    public SpringLiquibase liquibase(final DataSource dataSource, @Value("${JDBC.DBType}") final String jdbcDBType)
    {
        final SpringLiquibase liquibase = new SpringLiquibase();
        liquibase.setDataSource(dataSource);
        // A DBType of "mysql" resolves to classpath:liquibase/mysql.changelog.xml.
        liquibase.setChangeLog("classpath:liquibase/" + jdbcDBType + ".changelog.xml");

        return liquibase;
    }

    @Profile({ "test", "integration-test" })
    @Bean(name = "liquibase")
    public SpringLiquibase testliquibase(final DataSource dataSource, @Value("${JDBC.DBType}") final String jdbcDBType)
    {
        final SpringLiquibase liquibase = new SpringLiquibase();
        liquibase.setDataSource(dataSource);
        // Test profiles load the test variant instead, e.g. liquibase/mysql.test_changelog.xml.
        liquibase.setChangeLog("classpath:liquibase/" + jdbcDBType + ".test_changelog.xml");
        return liquibase;
    }

}
