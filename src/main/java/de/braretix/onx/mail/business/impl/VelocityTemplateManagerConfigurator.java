/*
 * Gives access to the resource manager that template rendering uses, and lets it be replaced.
 */
package de.braretix.onx.mail.business.impl;

import javax.annotation.Nonnull;

public interface VelocityTemplateManagerConfigurator
{
    @Nonnull
    VelocityResourceManager getResourceManager();

    void setResourceManager( @Nonnull VelocityResourceManager resourceManager );
}
