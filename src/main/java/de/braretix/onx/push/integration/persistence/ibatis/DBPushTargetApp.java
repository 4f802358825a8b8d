/*
 * Mutable row object for a push target registration, mapped by iBatis. It is either created empty
 * through the protected constructor and filled by setters, or built from a PushTargetApp plus an
 * id and an owning person. toApp turns it back into the shared model and drops the owner and both
 * timestamps. Date fields pass through Dates.clone on every get and set.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.push.shared.model.PushAppName;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBPushTargetApp {

    private PushRegistrationId _id;
    private PushAppName _appName;
    private String _token;
    private PushNotificationProtocol _protocol;
    private PersonId _personId;
    private Date _createAt;
    private Date _modifyAt;

    @Deprecated
    protected DBPushTargetApp() {
        // for IBatis
    }

    /**
     * Both timestamps are set to the current time, each from its own new Date() call. A row built
     * here for an update therefore carries a fresh createAt as well.
     */
    public DBPushTargetApp(PushRegistrationId id, PushTargetApp pushTargetApp, PersonId personId) {
        _id = id;
        _appName = pushTargetApp.getAppName();
        _token = pushTargetApp.getToken();
        _protocol = pushTargetApp.getProtocol();
        _personId = personId;
        _createAt = new Date();
        _modifyAt = new Date();
    }

    @Nonnull
    public PushTargetApp toApp() {
        // Only the id, app name, token and protocol are carried over.
        return new PushTargetApp(_id, _appName, _token, _protocol);
    }

    @Nonnull
    public PushRegistrationId getId() {
        return _id;
    }

    public void setId(PushRegistrationId id) {
        _id = id;
    }

    @Nonnull
    public PushAppName getAppName() {
        return _appName;
    }
    public void setAppName(PushAppName appName) {
        _appName = appName;
    }

    @Nonnull
    public String getToken() {
        return _token;
    }
    public void setToken(String token) {
        _token = token;
    }

    @Nonnull
    public PushNotificationProtocol getProtocol() {
        return _protocol;
    }
    public void setProtocol(PushNotificationProtocol protocol) {
        _protocol = protocol;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }
    public void setPersonId(PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public Date getCreateAt() {
        // The stored date goes through Dates.clone before it is handed out.
        return Dates.clone(_createAt);
    }
    public void setCreateAt(Date createAt) {
        // The incoming date goes through Dates.clone before it is stored.
        _createAt = Dates.clone(createAt);
    }

    @Nonnull
    public Date getModifyAt() {
        return Dates.clone(_modifyAt);
    }

    public void setModifyAt(Date modifyAt) {
        _modifyAt = Dates.clone(modifyAt);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", _id)
                          .add("appName", _appName)
                          .add("token", _token)
                          .add("protocol", _protocol)
                          .add("personId", _personId)
                          .add("createAt", _createAt)
                          .add("modifyAt", _modifyAt)
                          .toString();
    }

}
