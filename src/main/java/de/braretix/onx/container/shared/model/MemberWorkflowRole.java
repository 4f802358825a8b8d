/*
 * Package-private enum of the workflow states a member can be in, from plain member to rejected,
 * each with a sort order and a dispatch to the matching method of an EntityMemberRole.Visitor.
 */
package de.braretix.onx.container.shared.model;

enum MemberWorkflowRole implements EntityMemberWorkflowRole
{
    /**
     * Each constant overrides accept to call its own visitor method. The order values do not
     * follow declaration order: MEMBER 0, IS_UNDECIDED 1, HAS_INVITATION 2, HAS_SENT_JOINREQUEST
     * 3, HAS_REJECTED 4.
     */
    MEMBER(0)
        {
            @Override
            public <T> T accept(final EntityMemberRole.Visitor<T> visitor)
            {
                return visitor.visitMember();
            }
        },

    HAS_REJECTED(4)
        {
            @Override
            public <T> T accept(final EntityMemberRole.Visitor<T> visitor)
            {
                return visitor.visitRejected();
            }
        },

    HAS_SENT_JOINREQUEST(3)
        {
            @Override
            public <T> T accept(final EntityMemberRole.Visitor<T> visitor)
            {
                return visitor.visitHasSentJoinRequest();
            }
        },

    HAS_INVITATION(2)
        {
            @Override
            public <T> T accept(final EntityMemberRole.Visitor<T> visitor)
            {
                return visitor.visitHasInvitation();
            }
        },

    IS_UNDECIDED(1)
        {
            @Override
            public <T> T accept(final EntityMemberRole.Visitor<T> visitor)
            {
                return visitor.visitIsUndecided();
            }
        },

    ;

    private final int _order;

    MemberWorkflowRole(final int order)
    {
        this._order = order;
    }

    @Override
    public int getOrder()
    {
        return this._order;
    }

    @Override
    public String getName()
    {
        return name();
    }
}
