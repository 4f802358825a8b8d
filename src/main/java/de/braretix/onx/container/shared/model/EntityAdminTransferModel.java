/*
 * A mutable, serializable bean that pairs the entities a person holds admin rights on with the
 * person those rights are to be transferred to. Both fields stay null until their setters run, and
 * the getters return them unchanged.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.List;

/**
 * Entities with admin rights and the person the admin rights are transferred to.
 */
public class EntityAdminTransferModel implements Serializable {

    private static final long serialVersionUID = 6236662304560638927L;

    /**
     * The list is stored and returned by reference; no copy is made.
     */
    private List<EntityInfo> _adminEntities;
    private PersonTeaserModel _personForAdminRightsTransfer;


    public List<EntityInfo> getAdminEntities() {
        return _adminEntities;
    }

    public void setAdminEntities(List<EntityInfo> adminEntities) {
        this._adminEntities = adminEntities;
    }

    public PersonTeaserModel getPersonForAdminRightsTransfer() {
        return _personForAdminRightsTransfer;
    }

    public void setPersonForAdminRightsTransfer(PersonTeaserModel personForAdminRightsTransfer) {
        this._personForAdminRightsTransfer = personForAdminRightsTransfer;
    }

    /**
     * Logs only the number of admin entities, or null when the list was never set.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("adminEntities", _adminEntities == null ? null : _adminEntities.size())
                          .add("personForAdminRightsTransfer", _personForAdminRightsTransfer).toString();
    }
}
