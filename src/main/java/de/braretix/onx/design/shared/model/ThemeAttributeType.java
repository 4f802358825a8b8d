/*
 * Lists the attributes a theme can define. Each constant fixes the variable name its value is
 * known by, whether the value is a colour or an image, and the Scope that limits where it applies.
 * Code that needs per-attribute behaviour calls accept with a ThemeAttributeVisitor, and each
 * constant answers with its one matching visitor method. The three fields are set once by the
 * constructor and only read afterwards. Of the 29 constants, 5 are DEFAULT_THEME, 12 GLOBAL and 12
 * ENTITY_THEME.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each constant fixes its variable name, the kind of value it holds, and the Scope that decides
 * which themes may carry it. Declaration order sets ordinal() and the order of values(), so
 * reordering the constants changes any iteration over the types.
 */
@ParametersAreNonnullByDefault
public enum ThemeAttributeType {

    /**
     * The horizontal navigation colours have DEFAULT_THEME scope.
     * IThemeAttribute.FOR_DEFAULT_THEME accepts them, but IS_THEME_SPECIFIC does not.
     */
    HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(
            "navigationBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.DEFAULT_THEME) {

        // A constant with its own body is an anonymous subclass, so getClass() on it differs from
        // ThemeAttributeType.class while getDeclaringClass() does not. Compare types with == or
        // getDeclaringClass(), not getClass().
        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationBackgroundColor();
        }
    },
    /**
     * The variable names of this group drop the word horizontal; for example,
     * HORIZONTAL_NAVIGATION_LINK_COLOR maps to navigationLinkColor. Anything keyed by the variable
     * name must use those shorter strings.
     */
    HORIZONTAL_NAVIGATION_LINK_COLOR(
            "navigationLinkColor",
            ThemeVariableType.COLOR,
            Scope.DEFAULT_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationLinkColor();
        }
    },
    HORIZONTAL_NAVIGATION_LINE_COLOR(
            "navigationLineColor",
            ThemeVariableType.COLOR,
            Scope.DEFAULT_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationLineColor();
        }
    },
    HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(
            "navigationSearchBarColor",
            ThemeVariableType.COLOR,
            Scope.DEFAULT_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationSearchBarColor();
        }
    },
    /**
     * Unlike the other four navigation attributes, both its variable name notificationCountColor
     * and its visitor method visitNotificationCountColor leave out the navigation prefix.
     */
    HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(
            "notificationCountColor",
            ThemeVariableType.COLOR,
            Scope.DEFAULT_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNotificationCountColor();
        }
    },
    /**
     * The only ENTITY_THEME attribute outside the app background colours. IS_THEME_SPECIFIC
     * therefore matches it along with those.
     */
    BRAND_LOGO(
            "brandLogo",
            ThemeVariableType.IMAGE,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitBrandLogo();
        }
    },

    /*
     * Email variables:
     */

    EMAIL_HEADER_LOGO(
            "emailHeaderLogo",
            ThemeVariableType.IMAGE,
            Scope.GLOBAL) {

        // This and the following email and ngLogin constants are GLOBAL. Only
        // IThemeAttribute.GLOBAL_VARIABLE matches them, while FOR_DEFAULT_THEME and
        // IS_THEME_SPECIFIC both exclude them.
        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailHeaderLogo();
        }
    },

    /**
     * EMAIL_HEADER_LOGO above is the only image among the email attributes. The button, text and
     * link entries from here on all hold colours.
     */
    EMAIL_BUTTON_COLOR(
            "emailButtonColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailButtonColor();
        }
    },

    EMAIL_BUTTON_TEXT_COLOR(
            "emailButtonTextColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailButtonTextColor();
        }
    },

    EMAIL_TEXT_COLOR(
            "emailTextColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailTextColor();
        }
    },

    EMAIL_LINK_COLOR(
            "emailLinkColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailLinkColor();
        }
    },

    EMAIL_LIGHT_LINK_TEXT_COLOR(
            "emailLightLinkTextColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailLightLinkTextColor();
        }
    },

    /**
     * The ngLogin group shares the GLOBAL scope of the email group. Only its last constant,
     * NG_LOGIN_PAGE_LOGO, holds an image.
     */
    NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR(
            "ngLoginPageBackgroundGradientStartColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginPageBackgroundGradientStartColor();
        }
    },
    NG_LOGIN_TEXT_COLOR(
            "ngLoginTextColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginTextColor();
        }
    },
    NG_LOGIN_LINK_COLOR(
            "ngLoginLinkColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginLinkColor();
        }
    },
    NG_LOGIN_BUTTON_BACKGROUND_COLOR(
            "ngLoginButtonBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginButtonBackgroundColor();
        }
    },
    NG_LOGIN_BUTTON_TEXT_COLOR(
            "ngLoginButtonTextColor",
            ThemeVariableType.COLOR,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginButtonTextColor();
        }
    },
    NG_LOGIN_PAGE_LOGO(
            "ngLoginPageLogo",
            ThemeVariableType.IMAGE,
            Scope.GLOBAL) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginPageLogo();
        }
    },

    /*
     * Switchboard styling:
     */

    APP_CHAT_BACKGROUND_COLOR(
            "appChatBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        // The app background colours from here on have ENTITY_THEME scope. Both IS_THEME_SPECIFIC
        // and FOR_DEFAULT_THEME match them.
        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppChatBackgroundColor();
        }
    },

    APP_CONNECT_BACKGROUND_COLOR(
            "appConnectBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppConnectBackgroundColor();
        }
    },

    APP_DRIVE_BACKGROUND_COLOR(
            "appDriveBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppDriveBackgroundColor();
        }
    },

    APP_TASKS_BACKGROUND_COLOR(
            "appTasksBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppTasksBackgroundColor();
        }
    },

    APP_PEOPLE_BACKGROUND_COLOR(
            "appPeopleBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppPeopleBackgroundColor();
        }
    },

    APP_NEWS_BACKGROUND_COLOR(
            "appNewsBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppNewsBackgroundColor();
        }
    },

    APP_WIKI_BACKGROUND_COLOR(
            "appWikiBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppWikiBackgroundColor();
        }
    },

    APP_ADMIN_BACKGROUND_COLOR(
            "appAdminBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppAdminBackgroundColor();
        }
    },

    /**
     * Ends the nine app colours, all COLOR with ENTITY_THEME scope. A new app colour needs a
     * constant, a matching ThemeAttributeVisitor method and an accept body that calls it.
     */
    APP_AI_BACKGROUND_COLOR(
            "appAiBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppAiBackgroundColor();
        }
    },

    /*
     * Loading page styling:
     */

    LOADING_PAGE_BACKGROUND_COLOR(
            "loadingPageBackgroundColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitLoadingPageBackgroundColor();
        }
    },

    /**
     * The two loading page colours share the ENTITY_THEME scope of BRAND_LOGO and the app colours,
     * making twelve such attributes. The semicolon after this constant closes the list.
     */
    LOADING_PAGE_ICON_COLOR(
            "loadingPageIconColor",
            ThemeVariableType.COLOR,
            Scope.ENTITY_THEME) {

        @Override
        public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
            return visitor.visitLoadingPageIconColor();
        }
    };

    /**
     * Every attribute type has exactly one scope. The predicates in IThemeAttribute filter on it.
     */
    public enum Scope {
        /**
         * Real global definitions, defined system wide.
         */
        GLOBAL,
        /**
         * Values are only applied if the entity is the global entity.
         */
        DEFAULT_THEME,
        /**
         * Values are only applied if the entity is an enterprise entity.
         */
        ENTITY_THEME
    }

    /**
     * Each of the 29 constants passes its own distinct value. Uniqueness rests on the constant
     * list alone, since no code here checks it.
     */
    private final String _variableName;

    /**
     * IMAGE for BRAND_LOGO, EMAIL_HEADER_LOGO and NG_LOGIN_PAGE_LOGO, COLOR for the other 26.
     */
    private final ThemeVariableType _elementType;

    /**
     * Each constant passes one of the three Scope values, and the field is final, so it stays
     * fixed.
     */
    private final Scope _scope;

    /**
     * Runs once per constant during enum class setup, in declaration order. Enum constructors are
     * private by language rule, so no other instances can exist.
     */
    private ThemeAttributeType(final String variableName, final ThemeVariableType elementType, final Scope scope) {
        _variableName = variableName;
        _elementType = elementType;
        _scope = scope;
    }

    @Nonnull
    public String getVariableName() {
        // Returns the string the constructor was given unchanged; for example, BRAND_LOGO yields
        // brandLogo.
        return _variableName;
    }

    /**
     * Tells callers whether the value is a colour or an image. Only COLOR and IMAGE occur among
     * the constants.
     */
    @Nonnull
    public ThemeVariableType getElementType() {
        return _elementType;
    }

    @Nonnull
    public Scope getScope() {
        // With three Scope values, a switch over this result can cover every case. Adding a Scope
        // means any such switch needs a new case.
        return _scope;
    }

    /**
     * Double dispatch: each constant calls the visitor method for its own type, so callers need no
     * switch over the types. Because the method is abstract, a new constant without an accept body
     * fails to compile.
     */
    @Nonnull
    public abstract <T> T accept(ThemeAttributeVisitor<T> visitor);

}
