/*
 * Configures Spring MVC and Springfox to publish Swagger 2 documentation for the JUST APIs as
 * several separately named groups. Each Docket bean selects request paths by one regular
 * expression and attaches the same OAuth2 security scheme, with a security context limited to
 * those paths. It also swaps framework and identifier types for simpler schema types and hides
 * authorization context parameters. The private helpers build new scheme, scope and rule objects
 * on every call, so the groups share no mutable objects. MVC overrides serve the Swagger UI page
 * and redirect to it, and a SecurityConfiguration bean supplies the UI's OAuth client settings.
 */
package de.braretix.connect.api.configuration;

import com.fasterxml.classmate.TypeResolver;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.newszoom.shared.model.SectionId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.push.shared.model.PushRegistrationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.OAuthBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.schema.AlternateTypeRule;
import springfox.documentation.schema.AlternateTypeRules;
import springfox.documentation.schema.WildcardType;
import springfox.documentation.service.AuthorizationCodeGrant;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.service.TokenEndpoint;
import springfox.documentation.service.TokenRequestEndpoint;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.ApiKeyVehicle;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@EnableWebMvc
@Configuration
@EnableSwagger2
@ParametersAreNonnullByDefault
public class JustApiSwaggerConfiguration extends WebMvcConfigurerAdapter
{
    /**
     * Terms-of-service link shown in the info block of all eight groups; changing it here changes
     * every group.
     */
    private static final String TERMS_OF_SERVICE_URL = "https://terms.example/legal/terms";

    /**
     * Contact block shared by the API info of all eight groups.
     */
    private static final Contact CONTACT = new Contact("Example Vendor", "https://www.vendor.example",
            "info@vendor.example");

    /**
     * Field-injected and read only by authorizationCodeGrant, which prefixes the OAuth endpoint
     * URLs with the deployment's context path. Spring injects it before it calls this class's bean
     * methods.
     */
    @Autowired
    private ServletContext _servletContext;

    /**
     * Maps the Swagger UI page and its webjar assets to classpath locations so the MVC dispatcher
     * can serve them.
     */
    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry)
    {
        // The page is looked up under /META-INF/resources/ on the classpath, that is, inside any
        // jar that packages it there.
        registry.addResourceHandler("swagger-ui.html")
                .addResourceLocations("classpath:/META-INF/resources/");
        // Webjar requests keep their path below /webjars/, so /webjars/x/y.js resolves to
        // classpath:/META-INF/resources/webjars/x/y.js.
        registry.addResourceHandler("/webjars/**")
                .addResourceLocations("classpath:/META-INF/resources/webjars/");
    }

    /**
     * Redirects the two short UI paths to the real page with 301 Moved Permanently, a status
     * browsers may cache.
     */
    @Override
    public void addViewControllers(final ViewControllerRegistry registry)
    {
        // Query parameters survive the redirect: /swagger-ui?url=a becomes /swagger-ui.html?url=a.
        registry.addRedirectViewController("/swagger-ui", "/swagger-ui.html")
                .setKeepQueryParams(true)
                .setStatusCode(HttpStatus.MOVED_PERMANENTLY);
        registry.addRedirectViewController("/swagger-ui/", "/swagger-ui.html")
                .setKeepQueryParams(true)
                .setStatusCode(HttpStatus.MOVED_PERMANENTLY);
    }

    /**
     * Public group whose path prefix comes from the api.root property, so its selected paths
     * follow whatever root the deployment sets. Unlike the other groups, it hides six
     * authorization context parameter types instead of one.
     */
    @Bean
    @Nonnull
    public Docket publicApi(@Value("${api.root}") final String apiRoot)
    {
        final Predicate<String> pathsSelector = PathSelectors.regex(apiRoot + "/v1/*.*");

        // The same path predicate feeds both the security context and the path selector, so every
        // endpoint documented in this group carries the OAuth2 reference. The ignored parameter
        // types are left out of the generated operation parameters.
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Public API")
                        .description("REST API of JUST")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("1.0")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(
                        AuthorizationContext.class,
                        SearchAuthorizationCheckContext.class,
                        AuthorizationCheckContextWithUserId.class,
                        AuthorizationCheckContext.class,
                        AuthorizationContextWithLocale.class,
                        AuthorizationCheckContextWithLocale.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    /**
     * Internal group built exactly like the other fixed-prefix groups, which differ only in group
     * name, title and path pattern. These groups hide only AuthorizationContext, so handler
     * parameters of the other authorization context types would appear as documented parameters
     * here.
     */
    @Bean
    @Nonnull
    public Docket entityApi()
    {
        // Fixed prefix, not taken from api.root; for example, /connect/api/v1/entities/5 falls
        // into this group.
        final Predicate<String> pathsSelector = PathSelectors.regex("/connect/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Entity - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Entity API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket connectApi()
    {
        // Selects the v2 chat paths, such as /chat/api/v2/conversations; chat paths under v1 do
        // not match this pattern.
        final Predicate<String> pathsSelector = PathSelectors.regex("/chat/api/v2/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Connect - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Connect API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket contextApi()
    {
        final Predicate<String> pathsSelector = PathSelectors.regex("/context/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Context - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Context API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket mobileApi()
    {
        final Predicate<String> pathsSelector = PathSelectors.regex("/mobile/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Mobile - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Mobile API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket searchApi()
    {
        final Predicate<String> pathsSelector = PathSelectors.regex("/search/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Search - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Search API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket profileMigrationApi()
    {
        // The group name says Public API, yet it is built like the internal groups, with a fixed
        // prefix and only AuthorizationContext hidden.
        final Predicate<String> pathsSelector = PathSelectors.regex("/profile-migration/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Profile Migration - Public API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Profile Migration API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    @Bean
    @Nonnull
    public Docket profileApi()
    {
        final Predicate<String> pathsSelector = PathSelectors.regex("/profile/api/v1/*.*");

        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("JUST Profile - Internal API")
                .apiInfo(new ApiInfoBuilder()
                        .title("JUST Profile API")
                        .description(
                                "Everything here is work in progress and subject to change without prior notice.")
                        .termsOfServiceUrl(TERMS_OF_SERVICE_URL)
                        .version("pre alpha")
                        .contact(CONTACT)
                        .build())
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts(pathsSelector))
                .alternateTypeRules(alternateTypeRules())
                .ignoredParameterTypes(AuthorizationContext.class)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(pathsSelector)
                .build();
    }

    /**
     * Builds the type substitutions Springfox applies when generating schemas. A new classmate
     * TypeResolver is made on each call, once per Docket. The rules are collected in an immutable
     * list and then copied into an array, because the Docket method takes varargs.
     */
    @Nonnull
    private AlternateTypeRule[] alternateTypeRules()
    {
        final TypeResolver typeResolver = new TypeResolver();
        // Raw ResponseEntity is documented as Void, meaning no body. ResponseEntity<X> and
        // HttpEntity<X> are documented as X, because WildcardType stands for the type argument.
        // Each identifier wrapper, EntityType, Boolean and ItemId is documented as a plain String.
        // For example, a handler returning ResponseEntity<List<X>> appears to return List<X>.
        return ImmutableList.<AlternateTypeRule>builder()
                .add(AlternateTypeRules.newRule(typeResolver.resolve(ResponseEntity.class), typeResolver.resolve(Void.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(ResponseEntity.class, WildcardType.class), typeResolver.resolve(WildcardType.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(HttpEntity.class, WildcardType.class), typeResolver.resolve(WildcardType.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(GlobalId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(ProfileId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(EntityId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(NotificationId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(ConversationId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(PushRegistrationId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(EntityType.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(SectionId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(Boolean.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(TenantId.class), typeResolver.resolve(String.class)))
                .add(AlternateTypeRules.newRule(typeResolver.resolve(ItemId.class), typeResolver.resolve(String.class)))
                .build()
                .stream()
                .toArray(size -> new AlternateTypeRule[size]);
    }

    /**
     * One security context per group, which applies the oauth2 reference to exactly the paths that
     * group documents.
     */
    @Nonnull
    private ImmutableList<SecurityContext> securityContexts(final Predicate<String> pathSelector)
    {
        return ImmutableList.of(SecurityContext.builder()
                .securityReferences(oauth2SecurityReferences())
                .forPaths(pathSelector)
                .build());
    }

    @Nonnull
    private ImmutableList<SecurityReference> oauth2SecurityReferences()
    {
        // The reference name oauth2 must equal the name given in oauth2SecurityScheme. Otherwise
        // the operations point at a scheme that is not in the generated spec.
        return ImmutableList.of(SecurityReference.builder()
                .reference("oauth2")
                .scopes(new AuthorizationScope[] {
                        oauthScope()
                })
                .build());
    }

    /**
     * Single scope used by both the security reference and the scheme; because both call this
     * method, the scope name stays the same in both places.
     */
    @Nonnull
    private AuthorizationScope oauthScope()
    {
        return new AuthorizationScope("api", "Access to all your data.");
    }

    /**
     * Only one scheme is declared, so each group lists OAuth2 as its only authorization method in
     * the spec.
     */
    @Nonnull
    private ImmutableList<SecurityScheme> securitySchemes()
    {
        return ImmutableList.<SecurityScheme>of(oauth2SecurityScheme());
    }

    @Nonnull
    private SecurityScheme oauth2SecurityScheme()
    {
        // Declares the oauth2 scheme with the api scope and the authorization-code grant as its
        // only flow.
        return new OAuthBuilder().name("oauth2")
                .scopes(ImmutableList.of(oauthScope()))
                .grantTypes(ImmutableList.of(authorizationCodeGrant()))
                .build();
    }

    /**
     * The authorization-code flow endpoints are relative to the servlet context path: deployed
     * under /app, they become /app/oauth/authorize and /app/oauth/token. The token endpoint names
     * the returned token access_token.
     */
    @Nonnull
    private GrantType authorizationCodeGrant()
    {
        return new AuthorizationCodeGrant(new TokenRequestEndpoint(_servletContext.getContextPath() + "/oauth/authorize",
                "swagger", null),
                new TokenEndpoint(_servletContext.getContextPath() + "/oauth/token", "access_token"));
    }

    /**
     * Settings the Swagger UI uses when it starts the OAuth flow: client id swagger, realm api,
     * app name swagger, and an API key access_token sent in a header named access_token. Scopes
     * are separated by commas.
     */
    @Bean
    @Nonnull
    public SecurityConfiguration securityConfiguration()
    {
        return new SecurityConfiguration("swagger", "", "api", "swagger", "access_token", ApiKeyVehicle.HEADER, "access_token", ",");
    }
}
