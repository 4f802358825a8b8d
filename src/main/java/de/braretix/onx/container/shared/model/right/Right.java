/*
 * Defines a right as an Authority that dispatches to a Visitor with one method per kind of right.
 * Implementations such as DynamicRight provide accept, so callers can branch on the kind of right
 * without instanceof checks. The only parameterised visit, visitEntityChangeParent, receives the
 * EntityType parsed back from a dynamic right's string parameter.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public interface Right extends  Authority {

    /**
     * Adding a method here breaks every direct implementation; DefaultRightVisitor then needs a
     * matching forward to visitDefault so that its subclasses keep compiling.
     */
    interface Visitor<R> {

        /**
         * right for reading the result of a survey
         */
        @Nonnull
        R visitSurveyReadResult();

        @Nonnull
        R visitPersonSendMessage();

        @Nonnull
        R visitPersonRemoveInvitation();

        @Nonnull
        R visitPersonRemoveContact();

        @Nonnull
        R visitPersonAddContact();

        @Nonnull
        R visitEntityChangeParent(@Nonnull EntityType param);

        @Nonnull
        R visitInviteEntityMembers();

        @Nonnull
        R visitEntityRecommendToMembers();

        @Nonnull
        R visitEntityWriteInviteOptions();

        @Nonnull
        R visitEntityWrite();

        @Nonnull
        R visitEntityEdit();

        @Nonnull
        R visitEntityRead();

        @Nonnull
        R visitEntitySendNewsletter();

        @Nonnull
        R visitEntityAcceptInvite();

        @Nonnull
        R visitEntityDeleteRequest();

        @Nonnull
        R visitEntityDelete();

        @Nonnull
        R visitEntityLeave();

        @Nonnull
        R visitRemoveJoinRequest();

        @Nonnull
        R visitJoinRequest();

        @Nonnull
        R visitJoin();

        @Nonnull
        R visitInvite();

        @Nonnull
        R visitSurveyUpdateAnswer();

        @Nonnull
        R visitMultiWikiVersionRead();

        @Nonnull
        R visitMultiWikiVersionSectionRead();

        @Nonnull
        R visitEntityModifyTitle();
    }

    /**
     * Calls exactly one visitor method for this right and returns that method's non-null result.
     */
    @Nonnull
    <R> R accept(@Nonnull Visitor<R> visitor);
}
