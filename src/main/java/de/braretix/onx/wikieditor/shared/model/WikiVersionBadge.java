package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 *
 * Ein Wiki-Eintrag. Darf nie verändert werden.
 *
 */
public interface WikiVersionBadge extends WikiVersionTeaser
{

    /**
     * A badge carries no text. WikiVersion holds the text.
     */
    public PersonTeaserModel getAuthor();

    public Date getCreateDate();

    /**
     * Liefert die Version, die wiederhergestellt wurde, oder <code>null</code>
     * .
     */
    @CheckForNull
    public Integer getRestoredVersion();

    /**
     * Liefert die Id der Version, die wiederhergestellt wurde, oder
     * <code>null</code>.
     */
    @CheckForNull
    public WikiVersionId getRestoredVersionId();

    /**
     * Liefert the aktionen, die möglich sind.
     */
    public Set<Action> getMay();
}
