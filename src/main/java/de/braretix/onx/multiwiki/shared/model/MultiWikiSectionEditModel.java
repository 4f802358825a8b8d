/*
 * Common type of the two section edit variants, changed and unchanged, each identified by a
 * section id. Code handles the variants through the nested visitor. Each implementation's accept
 * calls the visit overload that matches its own class.
 */
package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MultiWikiSectionEditModel extends Identifiable<MultiWikiSectionId>, Serializable
{
    @Nonnull
    <T> T accept(MultiWikiSectionEditModelVisitor<T> visitor);

    @ParametersAreNonnullByDefault
    public interface MultiWikiSectionEditModelVisitor<T>
    {
        @Nonnull
        T visit(MultiWikiSectionChangedEditModel changedEditModel);

        @Nonnull
        T visit(MultiWikiSectionUnchangedEditModel unchangedEditModel);
    }
}
