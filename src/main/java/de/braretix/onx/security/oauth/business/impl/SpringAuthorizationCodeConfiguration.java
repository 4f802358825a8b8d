/*
 * Spring configuration that registers the OAuth authorization code store, backed by JDBC on the
 * bean named "dataSource".
 */
package de.braretix.onx.security.oauth.business.impl;

import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.provider.code.AuthorizationCodeServices;
import org.springframework.security.oauth2.provider.code.JdbcAuthorizationCodeServices;

@Configuration
public class SpringAuthorizationCodeConfiguration {
    @Nonnull
    @Bean
    public AuthorizationCodeServices oauthAuthorizationCodeServices(@Qualifier("dataSource") final DataSource dbConnection) {
        // JdbcAuthorizationCodeServices keeps issued authorization codes in the database rather
        // than in memory, so codes are shared by everything using that DataSource.
        return new JdbcAuthorizationCodeServices(dbConnection);
    }
}
