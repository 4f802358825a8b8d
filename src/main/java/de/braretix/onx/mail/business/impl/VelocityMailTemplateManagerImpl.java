/*
 * Renders mail subject, plain text and, for multipart mails, HTML bodies by merging Velocity
 * templates with a per-mail context. Each call first adds shared values (i18n proxies, settings,
 * entity, start-page and domain URLs) to the template's own context, then copies it into a
 * VelocityContext keyed by each key's toString. Subject and body templates are looked up or
 * registered through the VelocityResourceManager, and its string repository is what the engine
 * reads from. The engine is rebuilt whenever the resource manager is replaced, so the two always
 * match.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Charsets;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailTemplateKey;
import de.braretix.onx.mail.business.MailTemplateManager;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "entityMailTemplateManager" )
public class VelocityMailTemplateManagerImpl implements MailTemplateManager, VelocityTemplateManagerConfigurator
{
    private static final Logger LOG = LoggerFactory.getLogger( VelocityMailTemplateManagerImpl.class );
    /**
     * Used for both input and output encoding of the engine; the merge in getText names UTF-8 on
     * its own.
     */
    private static final String ENCODING = "utf8";
    /**
     * Built only by setResourceManager, so it is set once construction finishes and always fits
     * the current resource manager.
     */
    private VelocityEngine      _velocityEngine;

    @Autowired
    private Settings _settings;
    @Autowired
    private I18nService _i18nService;
    @Autowired
    private VelocityResourceManager _resourceManager;
    @Autowired
    private ServerUrlUtil _serverUrlUtil;
    @SuppressWarnings( "unused" )
    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    @ParametersAreNonnullByDefault
    public VelocityMailTemplateManagerImpl( final VelocityResourceManager velocityResourceManager )
    {
        // Going through the setter means the engine is created before any mail can be rendered.
        setResourceManager( velocityResourceManager );
    }

    @Nonnull
    private static VelocityEngine createVelocityEngine( final VelocityResourceManager velocityResourceManager )
    {

        final VelocityEngine velocityEngine = new VelocityEngine();
        // Each engine gets its own log file name, so several engines in one process do not share a
        // log.
        velocityEngine.setProperty( RuntimeConstants.RUNTIME_LOG, makeUniqueVelocityLogName() );
        velocityEngine.setProperty( RuntimeConstants.INPUT_ENCODING, ENCODING );
        velocityEngine.setProperty( RuntimeConstants.OUTPUT_ENCODING, ENCODING );

        // The resource manager must set its loader properties here, before init, because the
        // engine reads its properties when it initialises.
        velocityResourceManager.updateResourceProperties( velocityEngine );
        try
        {
            velocityEngine.init();
        }
        catch ( final Exception e )
        {
            // Init failures are unchecked here, so a bad configuration stops bean creation instead
            // of surfacing later at send time.
            throw new IllegalStateException( e );
        }

        return velocityEngine;
    }

    @Nonnull
    private static String makeUniqueVelocityLogName()
    {
        // Combines the current time and a random long, both in hex, which keeps names distinct
        // even for engines created in the same millisecond.
        return "/tmp/velocity_"
        + Long.toHexString( System.currentTimeMillis() ) + "_"
        + Long.toHexString( new SecureRandom().nextLong() ) + ".log";
    }

    @Override
    public VelocityResourceManager getResourceManager()
    {
        return _resourceManager;
    }

    @Override
    public void setResourceManager( final VelocityResourceManager velocityResourceManager )
    {
        // The engine is built before the field is assigned, so if init throws, both the old engine
        // and the old manager stay in place.
        this._velocityEngine = createVelocityEngine( velocityResourceManager );
        this._resourceManager = velocityResourceManager;
    }

    /**
     * Writes into the caller's template context, so after rendering that context also holds these
     * shared keys; the i18n proxies and settings always replace earlier values.
     */
    private void insertI18N( @Nonnull final MailTemplateContext context, @Nullable final String languageId )
    {
        context.put( GlobalMailTemplateKeys.BASIC_CONSTANTS, this._i18nService.createProxy( BasicConstants.class, languageId ) );
        context.put( GlobalMailTemplateKeys.BASIC_MESSAGES, this._i18nService.createProxy( BasicMessages.class, languageId ) );

        context.put( GlobalMailTemplateKeys.SETTINGS, this._settings );

        final Object entObj = context.get( GlobalMailTemplateKeys.ENTITY );
        // The entity URL is only added when the entity entry is a DBEntity; any other value, or
        // none, leaves ENTITY_URI as it was.
        if ( entObj instanceof DBEntity )
        {
            final DBEntity entity = (DBEntity) entObj;
            final String entityUrl = UrlUtil.getEntityOverviewUrl( entity, this._serverUrlUtil.getHtmlClientBaseUrl() );
            context.put( GlobalMailTemplateKeys.ENTITY_URI, entityUrl );
        }

        setStartPageUrl( context, languageId );
        setDomainUrl( context );
    }

    private void setStartPageUrl( @Nonnull final MailTemplateContext context, @Nullable final String languageId )
    {
        final String protocol = this._serverUrlUtil.getSystemProtocol() + "://";

        if ( context.get( GlobalMailTemplateKeys.STARTPAGE_URI ) == null )
        {
            String baseUrl = this._serverUrlUtil.getHtmlClientBaseUrl();
            // Without a client base URL no start-page entry is set, and templates see the key as
            // missing.
            if ( baseUrl != null )
            {
                if ( !UrlUtil.hasProtocol( baseUrl ) )
                {
                    baseUrl = protocol + baseUrl;
                }

                if ( languageId != null )
                {
                    baseUrl = baseUrl + "?locale=" + languageId;
                }

                final String startUrl = baseUrl + "#start";

                context.put( GlobalMailTemplateKeys.STARTPAGE_URI, startUrl );
            }
        }
    }

    private void setDomainUrl( @Nonnull final MailTemplateContext context )
    {
        if ( context.get( GlobalMailTemplateKeys.DOMAIN_URI ) == null )
        {
            final String protocol = this._serverUrlUtil.getSystemProtocol() + "://";

            String domain = this._serverUrlUtil.getSystemDomain();
            if ( domain != null )
            {
                // Unlike the start page, only the exact system protocol prefix counts here, so a
                // domain beginning with any other scheme still gets the system protocol put in
                // front.
                if ( !domain.startsWith( protocol ) )
                {
                    domain = protocol + domain;
                }
                context.put( GlobalMailTemplateKeys.DOMAIN_URI, domain );
            }
        }
    }

    @Nonnull
    private VelocityContext buildContext( @Nonnull final MailTemplateContext commonContext, @Nullable final String languageId )
    {
        // The shared values must be inserted before copying, or they would not reach the
        // VelocityContext.
        insertI18N( commonContext, languageId );
        final VelocityContext ctxt = new VelocityContext();
        for ( final Map.Entry<MailTemplateKey, Object> entry : commonContext.entrySet() )
        {
            // Velocity looks variables up by string, so the key's toString is the name templates
            // must use.
            ctxt.put( entry.getKey().toString(), entry.getValue() );
        }
        return ctxt;
    }

    /**
     * Entries overwrite keys that are already present, so HTML-specific values take precedence
     * over the common ones.
     */
    private void updateContext( @Nonnull final VelocityContext ctxt, @Nonnull final MailTemplateContext updateContext )
    {
        for ( final Map.Entry<MailTemplateKey, Object> entry : updateContext.entrySet() )
        {
            ctxt.put( entry.getKey().toString(), entry.getValue() );
        }
    }

    @Override
    public MailMessageBean getMail( final EMailTemplate template, final String recipientAddress, final String languageId ) throws SendMailException
    {
        if ( LOG.isDebugEnabled() )
        {
            LOG.info( "merging mailtemplate...\n  type: " + template.getType() + ", language-ID: " + languageId + " and context:\n  " + template.getContext().toString() );
        }

        final VelocityContext context = buildContext( template.getContext(), languageId );

        // Subject and text share one context, so both see the same shared values.
        final String subject = getSubject( context, template, languageId );

        final String text = getText( context, template, languageId );
        return new MailMessageBean( subject, text, recipientAddress, template.getType() );
    }

    @Override
    public MailHtmlMessageBean getHtmlMail( final MultipartEMailTemplate template, final String recipientAddress, final String languageId ) throws SendMailException
    {
        if ( LOG.isDebugEnabled() )
        {
            LOG.info( "merging mailtemplate...\n  type: " + template.getHtmlType() + ", language-ID: " + languageId + " and context:\n  " + template.getContext().toString() );
        }

        final VelocityContext context = buildContext( template.getContext(), languageId );

        final String subject = getSubject( context, template, languageId );

        final String text = getText( context, template, languageId );

        // This runs after the subject and text are rendered, so HTML-only entries affect only the
        // HTML body.
        updateContext( context, template.getHtmlContext() );

        final String html = getHtml( context, template, languageId );

        return new MailHtmlMessageBean( subject, text, html, recipientAddress, template.getType() );
    }

    @Nonnull
    private String getText( @Nonnull final VelocityContext context, @Nonnull final EMailTemplate template, @Nullable final String languageId ) throws SendMailException
    {
        return getText( context, this._resourceManager.getResourceName( template.getType(), template.getEntityType(), languageId ) );
    }

    @Nonnull
    private String getSubject( @Nonnull final VelocityContext context, @Nonnull final EMailTemplate template, @Nullable final String languageId ) throws SendMailException
    {
        // A STATIC subject is the template source itself; every other subject type names a
        // generated template resolved like a body.
        switch ( template.getSubjectType() )
        {
            case STATIC:
                final String subject = template.getSubject();
                if ( subject == null )
                {
                    LOG.error( "illegal combination of static mail-subject-type and no subject!:" + template.getType() );
                    // A missing static subject gives an empty subject rather than failing the
                    // whole mail.
                    return "";
                }
                return getText( context, this._resourceManager.getResourceName( subject ) );
            default:
                return getText( context, this._resourceManager.getResourceName( template.getSubjectType(), template.getEntityType(), languageId ) );
        }
    }

    @Nonnull
    private String getHtml( @Nonnull final VelocityContext context, @Nonnull final MultipartEMailTemplate template, @Nullable final String languageId ) throws SendMailException
    {
        return getText( context, this._resourceManager.getResourceName( template.getHtmlType(), template.getEntityType(), languageId ) );
    }

    @Nonnull
    private String getText( @Nonnull final VelocityContext context, @Nonnull final String resourceName ) throws SendMailException
    {
        final StringWriter writer = new StringWriter();

        try
        {
            // A false return from the merge and any other failure both become a SendMailException;
            // the first catch rethrows that exception as it is, so it is not wrapped a second
            // time.
            if ( !this._velocityEngine.mergeTemplate( resourceName, Charsets.UTF_8.name(), context, writer ) )
            {
                throw new SendMailException( "Can't merge template " + resourceName );
            }
            return writer.toString();
        }
        catch ( final SendMailException e )
        {
            throw e;
        }
        catch ( final Exception e )
        {
            throw new SendMailException( e );
        }
    }

}
