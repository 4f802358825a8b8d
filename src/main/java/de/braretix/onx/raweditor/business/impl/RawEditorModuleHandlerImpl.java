/*
 * Connects raw editors to entity and profile modules. It reads the current editor version for a
 * parent and creates the first version when a module is added. For entities, creation looks up the
 * entity's admin to pick both the author and the language of the default text, which comes from
 * localized constants for the entity type. For profiles, the profile's own person is the author
 * and the text stays empty. Both create paths hand the version to the service's
 * insertFirstVersion, which adds the creation event to the given collector.
 */
package de.braretix.onx.raweditor.business.impl;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.raweditor.business.RawEditorModuleHandler;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RawEditorModuleHandlerImpl implements RawEditorModuleHandler {

    /******************************************************************************
     *******************************************************************************
     ** Services
     *******************************************************************************
     ******************************************************************************/
    @Autowired
    private RawEditorService _rawEditorService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    /******************************************************************************
     *******************************************************************************
     ** Module implementation
     *******************************************************************************
     ******************************************************************************/
    @Override
    public ModuleData getModuleData(
            final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) throws InvalidIDException {
        // The service returns null when the entity has no current version of this editor type;
        // otherwise the result carries read and write flags from the authorization context.
        return _rawEditorService.getCurrentVersionByParentId(entity.getId(), componentType, authorizationContext);
    }

    @Override
    public ModuleData getModuleData(
            final SearchAuthorizationCheckContext authorizationContext, final ProfileItem person,
            final ComponentType componentType) throws InvalidIDException {
        // Same lookup as for entities, keyed by the profile id instead.
        return _rawEditorService.getCurrentVersionByParentId(person.getId(), componentType, authorizationContext);
    }

    @Override
    public void create(
            final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {

        for (final DBEntity parentEntity : entities) {
            final DBRawEditorVersion version = new DBRawEditorVersion();
            // Author id -1 stays in place when the entity has no admin or the admin has no person
            // record.
            PersonId authorId = new PersonId(-1L);
            version.setEditorType(componentType);
            version.setParentId(parentEntity.getId());
            // Every new editor starts at version 0.
            version.setVersion(0);
            version.setText("");

            final EntityMember admin = _entityAdministrationService.getAdmin(parentEntity.getId());
            // "default" is the language used when no author can be resolved.
            String language = "default";
            // The admin's id only becomes the author once the person record exists, so the author
            // and the language always come from the same person.
            if (admin != null) {
                final DBPerson person = _personService.getPersonById(admin.getPersonId());
                if (person != null) {
                    language = person.getLanguageId();
                    authorId = admin.getPersonId();
                }
            }

            final EntityConstants entityConstants =
                    _i18nService.getEntityConstantsByEntityType(parentEntity.getType(), language);
            // componentType must be a StaticComponentType here, because the switch casts it before
            // matching.
            switch ((StaticComponentType) componentType) {
            // Each of the four editor slots gets its own localized default text; any other static
            // type keeps an empty text.
            case RAW_EDITOR1:
                version.setText(entityConstants.defaultRawEditorText1());
                break;
            case RAW_EDITOR2:
                version.setText(entityConstants.defaultRawEditorText2());
                break;
            case RAW_EDITOR3:
                version.setText(entityConstants.defaultRawEditorText3());
                break;
            case RAW_EDITOR4:
                version.setText(entityConstants.defaultRawEditorText4());
                break;
            default:
                version.setText("");
            }

            version.setAuthorId(authorId);

            _rawEditorService.insertFirstVersion(version, eventCollector);
        }
    }

    @Override
    public void create(final ProfileItem parentProfileItem, final ComponentType componentType,
            final ServerEventCollector eventCollector) {
        final DBRawEditorVersion version = new DBRawEditorVersion();
        version.setEditorType(componentType);
        version.setParentId(parentProfileItem.getId());
        version.setVersion(0);
        version.setText("");
        // The profile id converted to a person id becomes the author; profiles get no language
        // lookup and no default text.
        version.setAuthorId(parentProfileItem.getId().asPersonId());

        _rawEditorService.insertFirstVersion(version, eventCollector);
    }
}
