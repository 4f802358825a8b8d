/*
 * Configures springdoc's OpenAPI output. The class annotations declare one OAuth2
 * authorization-code scheme with the api scope and require it for every documented operation. Each
 * bean publishes a separate document group for one URL prefix. afterPropertiesSet adjusts
 * springdoc's global type handling, which applies to every group, while each group only filters
 * which operations appear.
 */
package de.braretix.api.connect.configuration;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.OAuthFlow;
import io.swagger.v3.oas.annotations.security.OAuthFlows;
import io.swagger.v3.oas.annotations.security.OAuthScope;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

import java.util.UUID;

import org.springdoc.core.models.GroupedOpenApi;
import org.springdoc.core.utils.SpringDocUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The authorize and token endpoints are given as relative paths under /toro/oauth, so
 * documentation clients resolve them against the host serving the docs.
 */
@Configuration
@SecurityScheme(name = "oauth2", type = SecuritySchemeType.OAUTH2, in = SecuritySchemeIn.HEADER, flows = @OAuthFlows(authorizationCode = @OAuthFlow(authorizationUrl = "/toro/oauth/authorize", tokenUrl = "/toro/oauth/token", scopes = @OAuthScope(name = "api", description = "Access to your data Just"))))
@OpenAPIDefinition(security = @SecurityRequirement(name = "oauth2"), info = @Info(description = "api docs for just social"))
public class JustApiSwaggerConfiguration implements InitializingBean {

	@Bean
	public GroupedOpenApi toroApi() {
		return GroupedOpenApi.builder().group("JUST Toro API").pathsToMatch("/api/v1/**").displayName("JUST Toro API").build();
	}

	@Bean
	public GroupedOpenApi contextApi() {
		return GroupedOpenApi.builder().group("JUST Context - Internal API").pathsToMatch("/context/api/v1/**")
				.displayName("JUST Context - Internal API").build();
	}

	@Bean
	public GroupedOpenApi mobileApi() {
		return GroupedOpenApi.builder().group("JUST Mobile - Internal API").pathsToMatch("/mobile/api/v1/**")
				.displayName("JUST Mobile - Internal API").build();
	}

	// The group value is the key that selects this document in springdoc, while the display name
	// is the text shown to readers, so the two may differ, as they do here.
	@Bean
	public GroupedOpenApi profileMigrationApi() {
		return GroupedOpenApi.builder().group("JUST Profile Migration - Public API").pathsToMatch("/profile-migration/api/v1/**")
				.displayName("JUST Profile Migration API").build();
	}

	@Bean
	public GroupedOpenApi profileApi() {
		return GroupedOpenApi.builder().group("JUST Profile - Internal API").pathsToMatch("/profile/api/v1/**").displayName("JUST Profile API")
				.build();
	}

	// Runs once after the bean's properties are set. SpringDocUtils.getConfig() is a static,
	// application-wide configuration, so these rules reach every group above rather than one
	// document.
	@Override
	public void afterPropertiesSet() {
		// ignore framework parameters
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(AuthorizationContext.class);
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(AuthorizationCheckContextWithUserId.class);
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(AuthorizationCheckContextWithLocale.class);
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(AuthorizationCheckContextWithRole.class);

		// document id types as plain String (or UUID)
		SpringDocUtils.getConfig().replaceWithClass(GlobalId.class, String.class).replaceWithClass(ProfileId.class, String.class)
				.replaceWithClass(ItemId.class, String.class).replaceWithClass(TenantId.class, String.class)
				.replaceWithClass(NotificationId.class, String.class).replaceWithClass(PersonImportFieldMappingId.class, UUID.class);
	}
}
