/*
 * Enumerates the fixed top-level navigation targets and sends each constant to its own
 * MenuLinkVisitor callback through constant-specific accept bodies. Active constants call a
 * dedicated visit method, while the eight deprecated ones share visitDeprecatedEntityTypeLink and
 * pass their matching EntityType. The one-argument accept uses the constant itself as the entity.
 * nonDeprecated() lists the constants still to be offered by filtering values() against the
 * DEPRECATED set.
 */
package de.braretix.onx.menu.shared.model;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import de.braretix.onx.container.shared.model.EntityType;

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Top level navigation links with static targets.
 */
public enum StaticMenuLink implements HasStaticMenuLink {

  /** start page */
  STARTPAGE {
    // The caller's entity is handed through unchanged, so any HasStaticMenuLink wrapper can be
    // visited in place of the bare constant.
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitStartPage(entity);
    }
  },
  /** profile */
  PROFILE {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitProfile(entity);
    }
  },
  /** contacts */
  CONTACTS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitContacts(entity);
    }
  },
  /** albums */
  ALBUMS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitAlbums(entity);
    }
  },
  /** videos */
  VIDEOS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitVideos(entity);
    }
  },
  /** my contents */
  MY_CONTENT {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitMyContent(entity);
    }
  },
  /** my drafts */
  MY_DRAFTS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitMyDrafts(entity);
    }
  },
  /** my drafts with auto hide **/
  MY_DRAFTS_AUTO_HIDE {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitMyDraftsAutoHide(entity);
    }
  },
  /** my documents */
  MY_DOCUMENTS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitMyDocuments(entity);
    }
  },
  /** my postings (newsfeed of your microblog) */
  MY_MICROBLOG_POSTINGS {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitMyMicroblogPostings(entity);
    }
  },
  /**
   * Dispatches to visitRootEntityHierarchy, the one static callback that
   * StaticDefaultMenuLinkVisitor leaves overridable.
   */
  ROOT_ENTITY_HIERARCHY {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitRootEntityHierarchy(entity);
    }
  },
  
  /**
   * Deprecated constants keep their slot in values() and still dispatch, but they go to the shared
   * deprecated callback with their EntityType rather than to a dedicated visit method.
   */
  @Deprecated
  NETWORK {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.NETWORK, entity);
    }
  }, 
  
  @Deprecated
  GROUP {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.GROUP, entity);
    }
  },
  
  @Deprecated
  WIKI {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.WIKI, entity);
    }
  }, 
  
  @Deprecated
  APPOINTMENT {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.APPOINTMENT, entity);
    }
  }, 
  
  @Deprecated
  PUBLICATION {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.PUBLICATION, entity);
    }
  }, 
  
  @Deprecated
  TOPIC {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.TOPIC, entity);
    }
  }, 
  
  @Deprecated
  PARTNERSITE {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.PARTNERSITE, entity);
    }
  }, 
  
  @Deprecated
  ARTICLE {
    @Override
    public <R, S extends HasStaticMenuLink> R accept(MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, S entity) {
      return visitor.visitDeprecatedEntityTypeLink(EntityType.ARTICLE, entity);
    }
  };

  
  /**
   * Abstract, so every constant must supply its own body, and a new constant without one will not
   * compile. A new visitor callback needs a matching dispatch here. S is any HasStaticMenuLink, so
   * the dispatching constant need not be the entity passed in.
   */
  @Nonnull
  public abstract <R, S extends HasStaticMenuLink> R accept(@Nonnull final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor, @Nonnull final S entity);


  /**
   * Convenience form for visitors whose entity type is StaticMenuLink itself: PROFILE.accept(v)
   * becomes PROFILE.accept(v, PROFILE) and so calls v.visitProfile(PROFILE).
   */
  @Nonnull
  public <R> R accept(@Nonnull final MenuLinkVisitor<R, StaticMenuLink, ?, ?, ?, ?> visitor) {
    return accept(visitor, this);
  }


  private static final ImmutableSet<StaticMenuLink> DEPRECATED = ImmutableSet.of(NETWORK, GROUP, WIKI, APPOINTMENT, PUBLICATION, TOPIC, PARTNERSITE, ARTICLE);
  
  /** @return returns static menu links, except the deprecated ones */
  @Nonnull
  public static Iterator<StaticMenuLink> nonDeprecated() {
    // Filters lazily over a fresh copy of values(), so the iterator keeps declaration order,
    // starting at STARTPAGE and ending at ROOT_ENTITY_HIERARCHY, and does not support remove.
    return Iterators.filter(Iterators.forArray(StaticMenuLink.values()), Predicates.not(Predicates.in(DEPRECATED)));
  }
  
  /**
   * Each constant is its own static link, so code can call getStaticMenuLink() the same way on
   * constants and on other HasStaticMenuLink types.
   */
  @Override
  public StaticMenuLink getStaticMenuLink() {
    return this;
  }
}
