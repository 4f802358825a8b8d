/*
 * Emails a person that an import made them a member of an entity. It loads the membership body and
 * subject templates in the person's language and fills them with the person's names, title and
 * email. The model also carries the entity's name, the name of its type and a link to the entity's
 * overview page. The rendered texts go to the mail manager. Template load and render errors are
 * logged and swallowed.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.util.UrlUtil;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.migration.business.MembershipImportPostProcessor;
import de.braretix.onx.migration.shared.server.model.UserData;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ParametersAreNonnullByDefault
public class NewMemberGreetingImportPostProcessor implements MembershipImportPostProcessor {

    /**
     * The logger is fetched by the name IMPORTLOG rather than by class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger( "IMPORTLOG" );

    private final MailManager _mailManager;
    private final ServerUrlUtil _serverUrlUtil;
    private final EntityConfigService _entityConfig;

    @Autowired
    public NewMemberGreetingImportPostProcessor(
            @Qualifier( "mailManager" ) MailManager mailManager,
            ServerUrlUtil serverUrlUtil,
            EntityConfigService entityConfig ) {
        _mailManager = mailManager;
        _serverUrlUtil = serverUrlUtil;
        _entityConfig = entityConfig;
    }

    @Override
    public void process( DBPerson person, DBEntity entity ) {
        try {
            Configuration cfg = new Configuration();
            cfg.setObjectWrapper( new DefaultObjectWrapper() );
            cfg.setClassForTemplateLoading( getClass(), "/etc/" );

            // Only a null language id falls back to the configuration locale; an empty string
            // still yields new Locale("").
            final Locale locale = person.getLanguageId() != null ? new Locale( person.getLanguageId() ) : cfg.getLocale();
            final Template body = cfg.getTemplate( "notification_new_membership_body.ftl", locale );
            final Template subject = cfg.getTemplate( "notification_new_membership_subject.ftl", locale );

            Map<String, Object> root = new HashMap<>();
            // no password and no activation link in the membership notification
            final UserData user = new UserData(
                    person.getFullName(),
                    person.getFirstName(),
                    person.getLastName(),
                    person.getTitle(),
                    person.getAdditionalTitle(),
                    person.getEmail(),
                    null,
                    null
            );
            root.put( "user", user );
            // The entity's name is exposed to the templates under the key "event".
            root.put( "event", entity.getName() );
            root.put( "type", entity.getType().getName() );
            // The link is built from the entity and the HTML client base URL, not the system
            // domain prefix.
            root.put( "url", UrlUtil.getEntityOverviewUrl( entity, _serverUrlUtil.getHtmlClientBaseUrl() ) );

            Writer bodyWriter = new StringWriter();
            body.process( root, bodyWriter );

            Writer subjectWriter = new StringWriter();
            subject.process( root, subjectWriter );

            // Reached only when both templates loaded and rendered, so a partial mail is never
            // sent.
            _mailManager.sendMail( person, subjectWriter.toString(), bodyWriter.toString(), MailType.ENTITY_NEW_MEMBERSHIP_BY_IMPORT );

            LOGGER.info( "Successfully sent email of new membership for entity {} to person {}", entity.getId(), person.getEmail() );

        } catch ( IOException e ) {
            // Errors are logged, not rethrown, so the caller continues; runtime exceptions from
            // sending are not caught here.
            LOGGER.error( "Error loading template file", e );
        } catch ( TemplateException e ) {
            LOGGER.error( "Error processing template", e );
        }
    }

}
