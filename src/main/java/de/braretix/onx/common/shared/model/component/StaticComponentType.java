/*
 * Parameterless component types that act as their own creators: create ignores its parameter and
 * returns the constant itself, so ComponentTypes.valueOf resolves any static name to a singleton.
 * Each constant overrides accept to call the one matching visitor method. getSqlString is just the
 * constant name, with no delimiter or parameter. ENTITY_COMPONENTS picks a fixed subset of the
 * constants.
 */
package de.braretix.onx.common.shared.model.component;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * {@link ComponentType} implementation without any parameters.
 */
public enum StaticComponentType implements ComponentType, ComponentTypeCreator<StaticComponentType> {
    /**
     * Each constant must call its own visit method; pairing it with another type's method routes
     * it to that type's handling, e.g. CssClassComponentTypeVisitor would give it that type's
     * class.
     */
    ALBUMS {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitAlbum();
        }
    },
    WORKSTREAM {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitWorkstream();
        }
    },
    VIDEOLINK {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitVideolink();
        }
    },
    PROFILE_FRIENDS {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitProfileFriends();
        }
    },
    LOGO {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitLogo();
        }
    },
    CALENDAR_SHEET {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitCalendarSheet();
        }
    },
    RANDOM_MEMBERS {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitRandomMembers();
        }
    },
    ADMIN_LIST {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitAdminList();
        }
    },
    WIKI_EDITOR {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitWikiEditor();
        }
    },
    DOCUMENT {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitDocument();
        }
    },
    TEMP_DOCUMENT {
        @Override
        public <R> R accept(@Nonnull ComponentTypeVisitor<R> visitor) {
            return visitor.visitTempDocument();
        }
    },
    INFO_WIDGET {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitInfoWidget();
        }
    },
    SURVEY {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitSurvey();
        }
    },
    RAW_EDITOR1 {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitRawEditor1();
        }
    },
    RAW_EDITOR2 {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitRawEditor2();
        }
    },
    RAW_EDITOR3 {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitRawEditor3();
        }
    },
    RAW_EDITOR4 {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitRawEditor4();
        }
    },
    MULTI_WIKI {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitMultiWiki();
        }
    },
    HIERARCHY {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitHierarchy();
        }
    },
    CONTENT_BUTTONS {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitContentButtons();
        }
    },
    TOP_NEWS {
        @Override
        public <R> R accept(ComponentTypeVisitor<R> visitor) {
            return visitor.visitTopNews();
        }
    };

    /**
     * Leaves out PROFILE_FRIENDS, TEMP_DOCUMENT, HIERARCHY and TOP_NEWS; a new constant joins this
     * set only if it is listed here. ImmutableSet keeps the argument order, which follows
     * declaration order.
     */
    public static final ImmutableSet<StaticComponentType> ENTITY_COMPONENTS = ImmutableSet
            .of(ALBUMS, WORKSTREAM, VIDEOLINK, LOGO, CALENDAR_SHEET, RANDOM_MEMBERS, ADMIN_LIST, WIKI_EDITOR, DOCUMENT, INFO_WIDGET, SURVEY, RAW_EDITOR1,
                    RAW_EDITOR2, RAW_EDITOR3, RAW_EDITOR4, MULTI_WIKI, CONTENT_BUTTONS);

    /**
     * Created once per constant with a null parameter, so getNameAndParam returns the same object
     * on every call.
     */
    private final NameAndParam _nameAndParam = new NameAndParam(this, null);

    /**
     * Returns the constant name.
     */
    @Override
    public String getName() {
        return name();
    }

    /**
     * Ignores the parameter, null included; e.g. valueOf("LOGO", "x") yields LOGO.
     */
    @Override
    public StaticComponentType create(String parameter) {
        return this;
    }

    @Override
    public NameAndParam getNameAndParam() {
        return _nameAndParam;
    }

    /**
     * Only the name, unlike DynamicComponentType, which appends SQL_DELIMITER and its parameter;
     * e.g. SURVEY gives "SURVEY".
     */
    @Override
    public String getSqlString() {
        return name();
    }
}
