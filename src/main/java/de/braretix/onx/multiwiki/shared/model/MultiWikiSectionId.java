/*
 * Typed long id of a section built on LongId. The no-argument constructor exists for
 * serialization.
 */
package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.common.shared.model.LongId;

public class MultiWikiSectionId extends LongId
{
    private static final long serialVersionUID = 6039377531368824009L;

    @Deprecated
    public MultiWikiSectionId()
    {
        // needed for Serializable
    }

    public MultiWikiSectionId(final long id)
    {
        super(id);
    }
}
