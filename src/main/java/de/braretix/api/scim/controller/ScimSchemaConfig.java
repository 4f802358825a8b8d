/*
 * Spring configuration that builds the SCIM schema resources and resource-type definitions for
 * users, groups, resource types and schemas. Schemas are derived from the annotated library
 * resource classes through SchemaUtils. The user and group definitions take their schema beans by
 * qualifier, while the ResourceType and Schema definitions derive their schemas inline. A schema
 * that cannot be introspected throws during bean creation and so stops the application context
 * from starting.
 */
package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.types.GroupResource;
import com.unboundid.scim2.common.types.ResourceTypeResource;
import com.unboundid.scim2.common.types.SchemaResource;
import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.common.utils.SchemaUtils;
import com.unboundid.scim2.server.utils.ResourceTypeDefinition;

import java.beans.IntrospectionException;
import java.net.URI;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
@SuppressWarnings({"checkstyle:ClassFanOutComplexity", "PMD.AvoidDuplicateLiterals"})
public class ScimSchemaConfig {

    // External endpoint paths registered in the resource-type definitions; the controllers map
    // different internal paths.
    public static final String RESOURCE_TYPES_PATH = "/scim/ResourceTypes";
    public static final String SCHEMAS_TYPES_PATH = "/scim/Schemas";
    public static final String SCIM_GROUPS_PATH = "/scim/Groups";
    public static final String SCIM_USERS_PATH = "/scim/Users";

    @SuppressWarnings({"deprecation", "checkstyle:membername"})
    @Bean("coreUserSchema")
    public SchemaResource coreUserSchema() {
        // Bean name must match the qualifier used by userResourceTypeDefinition.
        return schema(UserResource.class);
    }

    @SuppressWarnings({"checkstyle:membername"})
    @Bean("coreGroupSchema")
    public SchemaResource coreGroupSchema() {
        return schema(GroupResource.class);
    }

    @SuppressWarnings({"deprecation", "checkstyle:membername"})
    @Bean("resourceTypeResourceTypeDefinition")
    public ResourceTypeDefinition resourceTypeResourceTypeDefinition() {
        return new ResourceTypeDefinition.Builder("ResourceType", RESOURCE_TYPES_PATH)
                .setCoreSchema(schema(ResourceTypeResource.class))
                .build();
    }

    @SuppressWarnings({"deprecation", "checkstyle:membername"})
    @Bean("schemaResourceTypeDefinition")
    public ResourceTypeDefinition schemaResourceTypeDefinition() {
        return new ResourceTypeDefinition.Builder("Schema", SCHEMAS_TYPES_PATH)
                .setCoreSchema(schema(SchemaResource.class))
                .build();
    }

    @SuppressWarnings({"checkstyle:membername"})
    @Bean("userResourceTypeDefinition")
    public ResourceTypeDefinition userResourceTypeDefinition(
            @Qualifier("coreUserSchema") final SchemaResource coreUserSchema) {
        // Receives the schema bean by qualifier, so this definition shares the same SchemaResource
        // instance as coreUserSchema.
        return new ResourceTypeDefinition.Builder("User", SCIM_USERS_PATH)
                .setDescription("User Account")
                .setCoreSchema(coreUserSchema)
                .build();
    }

    @SuppressWarnings({"checkstyle:membername"})
    @Bean("groupResourceTypeDefinition")
    public ResourceTypeDefinition groupResourceTypeDefinition(
            @Qualifier("coreGroupSchema") final SchemaResource coreGroupSchema) {
        return new ResourceTypeDefinition.Builder("Group", SCIM_GROUPS_PATH)
                .setDescription("Group")
                .setCoreSchema(coreGroupSchema)
                .build();
    }

    static URI externalUri(final String systemDomainPrefix, final String path) {
        // Only one trailing slash is removed: "base/" becomes "base" and, with path
        // "/scim/Groups", yields "base/scim/Groups", while "base//" keeps one slash.
        String prefix = systemDomainPrefix.endsWith("/")
                ? systemDomainPrefix.substring(0, systemDomainPrefix.length() - 1)
                : systemDomainPrefix;
        return UriComponentsBuilder.fromUriString(prefix).path(path).build().toUri();
    }

    private static SchemaResource schema(final Class<?> resourceClass) {
        try {
            // requireNonNull turns a null schema into an immediate failure instead of a definition
            // without a core schema.
            return Objects.requireNonNull(SchemaUtils.getSchema(resourceClass));
        } catch (IntrospectionException e) {
            // Wrapped unchecked so a @Bean method can fail with the resource class named in the
            // message.
            throw new IllegalStateException("Unable to load schema for " + resourceClass.getSimpleName(), e);
        }
    }
}
