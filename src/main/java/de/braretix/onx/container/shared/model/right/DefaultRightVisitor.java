/*
 * Gives every Right.Visitor method a default that hands the visited right to one abstract
 * fallback, visitDefault. Each parameterless visit passes its matching StaticRight constant, while
 * visitEntityChangeParent rebuilds the dynamic right from its EntityType through
 * Rights.entityChangeParent. Subclasses override only the visits they treat specially and let all
 * others fall through to visitDefault.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public abstract class DefaultRightVisitor<R> implements Right.Visitor<R> {

    /**
     * Each forward must pass the constant that matches its own visit, or a subclass that branches
     * on the right inside visitDefault would handle it as a different right.
     */
    @Override
    public R visitSurveyReadResult() {
        return visitDefault(StaticRight.SURVEY_READ_RESULT);
    }

    @Override
    public R visitPersonSendMessage() {
        return visitDefault(StaticRight.PERSON_SEND_MESSAGE);
    }

    @Override
    public R visitPersonRemoveInvitation() {
        return visitDefault(StaticRight.PERSON_REMOVE_INVITATION);
    }

    @Override
    public R visitPersonRemoveContact() {
        return visitDefault(StaticRight.PERSON_REMOVE_CONTACT);
    }

    @Override
    public R visitPersonAddContact() {
        return visitDefault(StaticRight.PERSON_ADD_CONTACT);
    }

    @Override
    public R visitInviteEntityMembers() {
        return visitDefault(StaticRight.INVITE_ENTITY_MEMBERS);
    }

    @Override
    public R visitEntityRecommendToMembers() {
        return visitDefault(StaticRight.ENTITY_RECOMMEND_TO_MEMBERS);
    }

    @Override
    public R visitEntityWriteInviteOptions() {
        return visitDefault(StaticRight.ENTITY_WRITE_INVITE_OPTIONS);
    }

    @Override
    public R visitEntityWrite() {
        return visitDefault(StaticRight.ENTITY_WRITE);
    }

    @Override
    public R visitEntityRead() {
        return visitDefault(StaticRight.ENTITY_READ);
    }

    @Override
    public R visitEntityEdit() {
        return visitDefault(StaticRight.ENTITY_EDIT);
    }

    @Override
    public R visitEntitySendNewsletter() {
        return visitDefault(StaticRight.ENTITY_SEND_NEWSLETTER);
    }

    @Override
    public R visitEntityAcceptInvite() {
        return visitDefault(StaticRight.ENTITY_ACCEPT_INVITE);
    }

    @Override
    public R visitEntityDeleteRequest() {
        return visitDefault(StaticRight.ENTITY_DELETE_REQUEST);
    }

    @Override
    public R visitEntityDelete() {
        return visitDefault(StaticRight.ENTITY_DELETE);
    }

    @Override
    public R visitEntityLeave() {
        return visitDefault(StaticRight.ENTITY_LEAVE);
    }

    @Override
    public R visitRemoveJoinRequest() {
        return visitDefault(StaticRight.REMOVE_JOIN_RQUEST);
    }

    @Override
    public R visitJoinRequest() {
        return visitDefault(StaticRight.JOIN_REQUEST);
    }

    @Override
    public R visitJoin() {
        return visitDefault(StaticRight.JOIN);
    }

    @Override
    public R visitInvite() {
        return visitDefault(StaticRight.INVITE);
    }

    @Override
    public R visitSurveyUpdateAnswer() {
        return visitDefault(StaticRight.SURVEY_UPDATE_ANSWER);
    }

    /**
     * Builds a new DynamicRight from param; it equals any other right built for the same
     * EntityType, because DynamicRight compares by name and parameter, so visitDefault must
     * compare it with equals and not with ==.
     */
    @Override
    public R visitEntityChangeParent(EntityType param) {
        return visitDefault(Rights.entityChangeParent(param));
    }

    @Override
    public R visitMultiWikiVersionSectionRead() {
        return visitDefault(StaticRight.MULTI_WIKI_VERSION_SECTION_READ);
    }

    @Override
    public R visitMultiWikiVersionRead() {
        return visitDefault(StaticRight.MULTI_WIKI_VERSION_READ);
    }

    @Override
    public R visitEntityModifyTitle() {
        return visitDefault(StaticRight.ENTITY_MODIFY_TITLE);
    }

    /**
     * Fallback for every visit a subclass does not override; it receives the visited right, or an
     * equal one for dynamic rights, and must not return null.
     */
    @Nonnull
    protected abstract R visitDefault(@Nonnull Right right);

}
