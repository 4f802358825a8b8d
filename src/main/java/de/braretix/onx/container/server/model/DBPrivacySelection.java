/*
 * Holds one database privacy setting as a privacy type paired with an authority name, plus an
 * optional entity id, and can be serialized. The static functions TO_NAME and TO_TYPE project a
 * selection onto its name or type. fromString builds the reverse mapping for one fixed type. The
 * two static functions and fromString let a list of names and a list of selections be turned into
 * each other. Instances are mutable beans, so a selection shared between holders changes for all
 * of them.
 */
package de.braretix.onx.container.server.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

/**
 * This class stores the contents of a selection of database privacy settings.
 */
public class DBPrivacySelection implements Serializable {
    /**
     * Fixed at 1, so serialized forms stay readable only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reads only the authority name; the type and entity id are dropped.
     */
    public static final Function<DBPrivacySelection, String> TO_NAME =
        new NullPermeableFunction<DBPrivacySelection, String>() {
            @Override
            public String applySafe(DBPrivacySelection privacySelection) {
                return privacySelection.getAuthorityName();
            }
        };
    
    /**
     * Reads only the privacy type, the counterpart of TO_NAME.
     */
    public static final Function<DBPrivacySelection, DBPrivacyType> TO_TYPE =
        new NullPermeableFunction<DBPrivacySelection, DBPrivacyType>() {
            @Override
            public DBPrivacyType applySafe(DBPrivacySelection privacySelection) {
                return privacySelection.getPrivacyType();
            }
        };

    /**
     * Returns a function that maps a String input to a new {@link DBPrivacySelection} with the
     * given <code>privacyType</code> and the String input as <code>authorityName</code>.  
     */
    public static Function<String, DBPrivacySelection> fromString(final DBPrivacyType privacyType) {
        // The returned function captures privacyType once and creates a fresh instance on every
        // apply, so selections made for "a" and "b" share the type but are separate objects.
        return new Function<String, DBPrivacySelection>() {
            @Override
            public DBPrivacySelection apply(final String input) {
                return new DBPrivacySelection(privacyType, input);
            }
        };
    }
    
    private DBPrivacyType   _privacyType;
    private String          _authorityName;
    /**
     * Not set by either constructor, so it stays null until setEntityId is called.
     */
    private EntityId        _entityId;

    /**
     * Default constructor
     */
    public DBPrivacySelection() {
        super();
    }
    
    /**
     * Constructor, takes all fields
     */
    public DBPrivacySelection(DBPrivacyType privacyType, String authorityName) {
        // Leaves _entityId null; set it afterwards when the selection belongs to an entity.
        super();
        _privacyType = privacyType;
        _authorityName = authorityName;
    }
    
    /** 
     * Returns _privacyType 
     */
    public DBPrivacyType getPrivacyType() {
        return _privacyType;
    }
    
    /**
     *  Sets _privacyType 
     */
    public void setPrivacyType(DBPrivacyType privacyType) {
        _privacyType = privacyType;
    }
    
    /** 
     * Returns _authorityName 
     */
    public String getAuthorityName() {
        return _authorityName;
    }
    
    /**
     *  Sets _authorityName 
     */
    public void setAuthorityName(String authorityName) {
        _authorityName = authorityName;
    }
    
    @Override
    public String toString() {
        // String.valueOf turns a null field into "null", so a selection without a name prints its
        // type followed by ": null" instead of failing; the entity id is not printed.
        return String.valueOf(_privacyType) + ": " + String.valueOf(_authorityName);
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(EntityId entityId) {
        _entityId = entityId;
    }
}
