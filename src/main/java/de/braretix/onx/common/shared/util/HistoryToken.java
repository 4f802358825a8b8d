/*
 * Defines the fixed set of navigation token kinds, each holding a string id and an accept that
 * calls its own Visitor method with itself. Strings become constants through fromString, which
 * looks up the trimmed value in TRANSLATE_MAP. That map is built once at class initialisation from
 * values(), keyed by getToken through TOKEN_ID_FUNC. getToken goes the other way. Callers branch
 * on a kind by passing a Visitor to accept, so the result type is chosen by the caller and each
 * kind's handling lives in one method.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each constant carries the string id used in history tokens and dispatches to exactly one Visitor
 * method. Adding a constant needs a matching Visitor method, which every Visitor implementation
 * must then provide.
 */
public enum HistoryToken {
   /**
    * Constant order does not affect lookup, since fromString goes through the map; it still fixes
    * ordinal() and the order of values().
    */
   MDL_DOCUMENT("mdldocument") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMdlDocument(this);
      }
   },
   CONFIG_ENTITY("config_entity") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitConfigEntity(this);
      }
   },
   INFO("info") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitInfo(this);
      }
   },
   START("start") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitStart(this);
      }
   },
   CONFIG_SURVEY("config_survey") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitConfigSurvey(this);
      }
   },
   SURVEY("survey") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitSurvey(this);
      }
   },
   ENTITY("entity") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitEntity(this);
      }
   },
   /**
    * The id differs from the constant name, so parse and build tokens with getToken and
    * fromString, not name() or valueOf.
    */
   ALL_ENTITIES("listing") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitAllEntities(this);
      }
   },
   ENTITY_VERSION_COMPARE("entityVersionCompare") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitEntityVersionCompare(this);
      }
   },
   WIKI_EDITOR_VERSIONS("wikiEditorVersions") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitWikiEditorVersions(this);
      }
   },
   /**
    * Its id is the empty string, so a blank value passed to fromString, such as "  ", trims to it
    * and yields HOME, as null does.
    */
   HOME("") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitHome(this);
      }
   },
   MODIFY_DEFAULT_ENTITY_DESIGN("modifyDefaultDesign") {

      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitModifyDefaultEntityDesign(this);
      }
   },
   /**
    * Dispatches to visitMyDraftEntities; Visitor method names do not always follow the constant
    * names, so match them through accept.
    */
   MY_DRAFTS("myDrafts") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMyDraftEntities(this);
      }
   },
   DRIVE_PREVIEW("drivePreview") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitDrivePreview(this);
      }
   },
   PROFILE("profile") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitProfile(this);
      }
   },
   SETTINGS("settings") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitSettings(this);
      }
   },
   FRIENDS("friends") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitFriends(this);
      }
   },
   WORKSTREAM_ITEM("workstreamItem") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitWorkstreamItem(this);
      }
   },
   /**
    * The id "search" is shorter than the constant name; URLs carry only the id.
    */
   SEARCH_TEXT("search") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitSearchText(this);
      }
   },
   MDL_IMAGE("mdlimage") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMdlImage(this);
      }
   },
   MDL_ALBUM("mdlalbum") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMdlAlbum(this);
      }
   },
   ALBUMS("albums") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitAlbums(this);
      }
   },
   MDL_VIDEOS("mdlvideos") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMdlVideos(this);
      }
   },
   MDL_VIDEO_LINK("mdlvideolink") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitMdlVideoLink(this);
      }
   },
   SUPER_ADMIN_FUNCTIONS("superAdminFunctions") {
      @Override
      public <T> T accept(Visitor<T> visitor) {
         return visitor.visitSuperAdminFunctions(this);
      }
   };

   /**
    * Maps null to null, so it can be applied to nullable tokens.
    */
   public static final Function<HistoryToken, String> TOKEN_ID_FUNC = new Function<HistoryToken, String>() {
      // TOKEN_ID_FUNC must stay declared above TRANSLATE_MAP: static fields initialise in text
      // order, so moving it below would hand uniqueIndex a null function and make the enum fail to
      // initialise.
      @Override
      public String apply(HistoryToken token) {
         // In TRANSLATE_MAP this is applied to values(), which holds no null, so there the null
         // branch is never taken.
         return (token != null ? token.getToken() : null);
      }
   };

   /**
    * uniqueIndex throws on a repeated id, so two constants sharing an id make the enum fail to
    * initialise. values() is complete here because enum constants are created before static
    * fields.
    */
   private static final ImmutableMap<String, HistoryToken> TRANSLATE_MAP = Maps
            .uniqueIndex(ImmutableSet.copyOf(values()), TOKEN_ID_FUNC);

   /**
    * Fixed per constant; getToken and the TRANSLATE_MAP keys both come from it, so the two
    * directions always agree.
    */
   private final String _tokenId;

   /**
    * Nothing checks the id here; only the construction of TRANSLATE_MAP rejects duplicates.
    */
   private HistoryToken(@Nonnull String tokenId) {
      _tokenId = tokenId;
   }

   /**
    * Round-trips with fromString for every constant, fromString(c.getToken()) == c, because ids
    * are unique and none has leading or trailing whitespace.
    */
   @Nonnull
   public String getToken() {
      return _tokenId;
   }

   /**
    * Null yields HOME. Otherwise the value is trimmed and then matched exactly, so " entity "
    * gives ENTITY, while "Entity" or an unknown id gives null.
    */
   @CheckForNull
   public static HistoryToken fromString(@Nullable String value) {
      // Callers cannot tell a null input from an explicit HOME token by the result.
      if (value == null) {
         return HOME;
      }
      // Only leading and trailing whitespace is removed, so a value with inner text such as
      // "entity/5" does not match and yields null.
      return TRANSLATE_MAP.get(value.trim());
   }

   /**
    * Each constant overrides this with a single call to its Visitor method, passing itself, and
    * returns that call's result as is.
    */
   @Nonnull
   public abstract <T> T accept(@Nonnull Visitor<T> visitor);

   /**
    * Each method is called by exactly one constant and receives that constant, so an
    * implementation can rely on the argument's identity; visitHome, for example, always gets HOME.
    */
   @ParametersAreNonnullByDefault
   public static interface Visitor<T> {
      @Nonnull
      T visitMyDraftEntities(HistoryToken token);

      @Nonnull
      T visitHome(HistoryToken token);

      @Nonnull
      T visitSuperAdminFunctions(HistoryToken token);

      @Nonnull
      T visitWikiEditorVersions(HistoryToken token);

      @Nonnull
      T visitEntity(HistoryToken token);

      /**
       * Called for ALL_ENTITIES, the constant whose id is "listing".
       */
      @Nonnull
      T visitAllEntities(HistoryToken token);

      @Nonnull
      T visitEntityVersionCompare(HistoryToken token);

      @Nonnull
      T visitSurvey(HistoryToken token);

      @Nonnull
      T visitConfigSurvey(HistoryToken token);

      @Nonnull
      T visitProfile(HistoryToken token);

      @Nonnull
      T visitStart(HistoryToken token);

      @Nonnull
      T visitInfo(HistoryToken token);

      @Nonnull
      T visitConfigEntity(HistoryToken token);

      @Nonnull
      T visitMdlDocument(HistoryToken token);

      @Nonnull
      T visitModifyDefaultEntityDesign(HistoryToken token);

      @Nonnull
      T visitDrivePreview(HistoryToken token);

      @Nonnull
      T visitSettings(HistoryToken token);

      @Nonnull
      T visitFriends(HistoryToken token);

      @Nonnull
      T visitWorkstreamItem(HistoryToken token);

      @Nonnull
      T visitSearchText(HistoryToken token);

      @Nonnull
      T visitMdlImage(HistoryToken token);

      @Nonnull
      T visitMdlAlbum(HistoryToken token);

      @Nonnull
      T visitAlbums(HistoryToken token);

      @Nonnull
      T visitMdlVideos(HistoryToken token);

      /**
       * Called by MDL_VIDEO_LINK; MDL_VIDEOS uses visitMdlVideos, so the two video kinds are
       * handled separately.
       */
      @Nonnull
      T visitMdlVideoLink(HistoryToken token);
   }
}
