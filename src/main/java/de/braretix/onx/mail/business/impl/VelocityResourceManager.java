/*
 * Names and registers Velocity string templates, and sets up an engine to load them, so mail
 * rendering can refer to templates by name.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.business.MailType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.velocity.app.VelocityEngine;

public interface VelocityResourceManager
{
    @Nonnull
    String getResourceName( @Nonnull String subject );

    /**
     * The name is derived from the type, entity type and language, so each combination resolves to
     * its own resource.
     */
    @Nonnull
    String getResourceName( @Nonnull MailType type, @Nullable EntityType entityType, @Nullable String languageId );

    void updateResourceProperties( @Nonnull VelocityEngine velocityEngine );

    @Nonnull
    String addResource( @Nonnull String resourceName, @Nonnull String resource );

    void removeResource( @Nonnull String resourceName );

}
