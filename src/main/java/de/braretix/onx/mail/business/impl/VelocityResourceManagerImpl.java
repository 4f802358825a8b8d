/*
 * Keeps mail templates in Velocity's static string resource repository, which every engine
 * configured by updateResourceProperties reads from. A template name is built from the mail type,
 * optional entity type and optional language. The first request for a name fills the repository
 * from the i18n mail texts, and later requests reuse the stored entry. Arbitrary strings can also
 * be added or removed under a chosen name.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EntityMails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResource;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VelocityResourceManagerImpl implements VelocityResourceManager
{
    private static final String NAME_SEPERATOR = "_";
    private final I18nService _i18nService;

    @Autowired
    @ParametersAreNonnullByDefault
    public VelocityResourceManagerImpl( final I18nService i18nService )
    {
        this._i18nService = i18nService;
    }

    @Nonnull
    private String getResourceNameFor( @Nonnull final MailType type, @Nullable final EntityType entityType, @Nullable final String languageId )
    {
        // For example, a type named A with entity type name B and language de gives A_B_de; if
        // both are null, the name is just A.
        final StringBuilder result = new StringBuilder( type.name() );
        if ( entityType != null )
        {
            result.append( NAME_SEPERATOR ).append( entityType.getName() );
        }
        if ( languageId != null )
        {
            result.append( NAME_SEPERATOR ).append( languageId );
        }

        return result.toString();
    }

    @Override
    public String getResourceName( final String subject )
    {
        // The subject text serves as both the name and the template body, and each call stores it
        // again.
        return addResource( subject, subject );
    }

    @Override
    public String getResourceName( final MailType type, final EntityType entityType, final String languageId )
    {
        final String resourceName = getResourceNameFor( type, entityType, languageId );

        // A stored entry counts as cached, so the i18n lookup below runs only once per name, until
        // the entry is removed.
        final StringResource cachedResource = getRepository().getStringResource( resourceName );

        if ( cachedResource != null )
        {
            return resourceName;
        }

        final CommonMails commonMails = this._i18nService.createProxy( CommonMails.class, languageId );
        final EntityMails entityMails = this._i18nService.getEntityMailsByEntityType( entityType, languageId );
        // The template body comes from the mail type, which picks its text from the common and
        // entity-specific mail message proxies for that language.
        final String templateString = type.getTemplateString( commonMails, entityMails );

        return addResource( resourceName, templateString );
    }

    @Override
    public void updateResourceProperties( final VelocityEngine velocityEngine )
    {
        // Only the string loader is registered, so engines set up this way resolve templates from
        // the repository alone.
        velocityEngine.setProperty( "resource.loader", "string" );
        velocityEngine.setProperty( "string.resource.loader.class", StringResourceLoader.class.getName() );
    }

    @Override
    public String addResource( final String resourceName, final String resource )
    {
        getRepository().putStringResource( resourceName, resource );
        return resourceName;
    }

    @Nonnull
    private StringResourceRepository getRepository()
    {
        // Fails if the string loader has no repository yet, which happens when no engine has been
        // initialised with these properties.
        final StringResourceRepository repository = StringResourceLoader.getRepository();
        if ( repository == null )
        {
            throw new IllegalStateException( "velocity-string-resource-loader is unconfigured! can't fetch repository..." );
        }
        return repository;
    }

    @Override
    public void removeResource( final String resourceName )
    {
        getRepository().removeStringResource( resourceName );

    }

}
