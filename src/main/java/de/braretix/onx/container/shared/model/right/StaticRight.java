/*
 * Defines a fixed set of rights as enum constants that also serve as their own authority creators.
 * Each constant overrides accept to call exactly one method of Right.Visitor, so callers branch on
 * a right by passing a visitor instead of switching on the constant. Every constant carries a
 * NameAndParam built once in the constructor with a null parameter. create hands back the constant
 * itself, whatever parameter it is given.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;

public enum StaticRight implements Right, AuthorityCreator {

    // entity
	SURVEY_READ_RESULT {
		// The enum declares no accept of its own, so every constant body must supply one. Adding a
		// constant therefore also needs a matching visit method on Right.Visitor.
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitSurveyReadResult();
		}
	},
	SURVEY_UPDATE_ANSWER {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitSurveyUpdateAnswer();
		}
	},
    INVITE {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitInvite();
        }
    },
    JOIN {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitJoin();
        }
    },
    JOIN_REQUEST{
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitJoinRequest();
        }
    },
    REMOVE_JOIN_RQUEST {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitRemoveJoinRequest();
        }
    },
    ENTITY_LEAVE {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitEntityLeave();
        }
    },
    ENTITY_DELETE {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitEntityDelete();
        }
    },
    ENTITY_DELETE_REQUEST {
        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visitEntityDeleteRequest();
        }
    },
    ENTITY_ACCEPT_INVITE {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityAcceptInvite();
        }
    },
    ENTITY_SEND_NEWSLETTER {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntitySendNewsletter();
        }
    },
    ENTITY_READ {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityRead();
        }
    },
    ENTITY_WRITE {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityWrite();
        }
    },
    ENTITY_EDIT {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityEdit();
        }
    },
    ENTITY_WRITE_INVITE_OPTIONS {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityWriteInviteOptions();
        }
    },
    INVITE_ENTITY_MEMBERS{
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitInviteEntityMembers();
        }
    },
    ENTITY_RECOMMEND_TO_MEMBERS{
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitEntityRecommendToMembers();
        }	
    },
    
    // person
    PERSON_ADD_CONTACT {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitPersonAddContact();
        }	
    },
    PERSON_REMOVE_CONTACT {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitPersonRemoveContact();
        }	
    },
    PERSON_REMOVE_INVITATION {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitPersonRemoveInvitation();
        }	
    },
    PERSON_SEND_MESSAGE {
        @Override
        public <R> R accept(Visitor<R> v) {
            return v.visitPersonSendMessage();
        }	
    },

    
    // wiki multi version
    MULTI_WIKI_VERSION_READ {
        @Override
        public <R> R accept(Right.Visitor<R> visitor) {
            return visitor.visitMultiWikiVersionRead();
        }
    },
    
    MULTI_WIKI_VERSION_SECTION_READ {
        @Override
        public <R> R accept(Right.Visitor<R> visitor) {
            return visitor.visitMultiWikiVersionSectionRead();
        }
    },
    
    ENTITY_MODIFY_TITLE {
        @Override
        public <R> R accept(Right.Visitor<R> visitor) {
            return visitor.visitEntityModifyTitle();
        }

    },
    /**
     * Ends the constant list; the semicolon is required because fields and methods follow.
     */
    ;

    /**
     * Built once per constant and never reassigned, so getNameAndParam always returns the same
     * instance.
     */
    private final NameAndParam _nameAndParam;

    /**
     * Runs once for each constant when the enum is initialized. Passing this makes the constant
     * its own name source, and the null parameter reflects that a static right has no parameter
     * part.
     */
    private StaticRight() {
        _nameAndParam = new NameAndParam(this, null);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return _nameAndParam;
    }

    /**
     * Uses the enum constant name, so renaming a constant changes the string this returns.
     */
    @Override
    public String getName() {
        return name();
    }

    /**
     * Ignores param and returns this constant. For example, ENTITY_READ.create("42") and
     * ENTITY_READ.create(null) both yield ENTITY_READ.
     */
    @Override
    public StaticRight create(final String param) {
        return this;
    }
}
