/*
 * Holds one change to a Property: its change type, the domain it applies to, and the old and new
 * value both as a string and in typed form. All fields are final, so an event never changes after
 * it is built. A null domain marks a change on the base level, which toString prints as "[BASE]".
 */
package com.ellebex.superoperty.event;

import com.ellebex.superoperty.Property;

public class SuperopertyChangeEvent<T> {

    private final Property _source;
    private final ChangeType _type;
    private final String _oldStringValue;
    private final T _oldValue;
    private final String _newStringValue;
    private final T _newValue;
    private final String _domain;

    public SuperopertyChangeEvent(Property source_,
                                  ChangeType type_,
                                  String domain_,
                                  String oldStringValue_,
                                  T oldValue_,
                                  String newStringValue_,
                                  T newValue_) 
    {
        _domain = domain_;
        _source = source_;
        _type = type_;
        _oldStringValue = oldStringValue_;
        _oldValue = oldValue_;
        _newStringValue = newStringValue_;
        _newValue = newValue_;
    }
    
    
    public String getDomain() {
        return _domain;
    }


    public ChangeType getType() {
        return _type;
    }

    
    public Property getSource() {
        return _source;
    }

    public T getNewValue() {
        return _newValue;
    }

    public String getNewStringValue() {
        return _newStringValue;
    }

    public T getOldValue() {
        return _oldValue;
    }

    public String getOldStringValue() {
        return _oldStringValue;
    }

    /**
     * Formats as name[domain='x'] : type : old -> new, for example "timeout[BASE] : <type> : 10 ->
     * 20". The source and its meta property must be non-null, because their name is read here.
     */
    public String toString() {         
        return new StringBuilder()
            .append(_source.getMetaProperty().getName())
            .append(_domain != null ? "[domain='" + _domain + "']" : "[BASE]")
            .append(" : ")
            .append(_type)
            .append(" : ")
            .append(_oldStringValue)
            .append(" -> ")
            .append(_newStringValue)
            .toString();
    }

       
}
