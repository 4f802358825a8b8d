package de.braretix.onx.menu.shared.model;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * visit for {@link MenuLink}s
 * 
 * R = return type
 * S = "static" link object: {@link StaticMenuLink}
 * C = custom links objects: {@link CustomLink}
 * MC = my content link: MyContentsLink
 * MSP = my subscribed pages link : MySubscribedPagesLink
 * AE = all entities link: AllEntitiesLink
 */
@ParametersAreNonnullByDefault
public interface MenuLinkVisitor<R, S extends HasStaticMenuLink, C, MC, MSP, AE> {
  /**
   * Implementations must return non-null. Each StaticMenuLink constant calls exactly one visit
   * method and passes its entity through.
   */
  @Nonnull
  R visitStartPage(S entity);


  @Nonnull
  R visitProfile(S entity);


  @Nonnull
  R visitContacts(S entity);


  @Nonnull
  R visitAlbums(S entity);


  @Nonnull
  R visitVideos(S entity);


  @Nonnull
  R visitMyContent(S entity);


  @Nonnull
  R visitMyDrafts(S entity);


  @Nonnull
  R visitMyDraftsAutoHide(S entity);


  @Nonnull
  R visitMyDocuments(S entity);


  @Nonnull
  R visitMyMicroblogPostings(S entity);

  @Nonnull
  R visitRootEntityHierarchy(S entity);

  /**
   * One callback serves all deprecated entity-type links. The EntityType argument tells which
   * constant was visited.
   */
  @SuppressWarnings("deprecation")
  @Nonnull
  R visitDeprecatedEntityTypeLink(EntityType entityType, S entity);
  
  @Nonnull
  R visitCustomLink(C entity);
  
  @Nonnull
  R visitMyContentsLink(MC entity);
  
  @Nonnull
  R visitAllEntitiesLink(AE entity);
  
  @Nonnull
  R visitMySubscribedPagesLink(MSP entity);
}
