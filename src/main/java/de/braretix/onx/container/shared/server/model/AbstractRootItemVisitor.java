/*
 * Collapses most ItemVisitor callbacks into the single hook visitNonRootItem, so a subclass writes
 * one method for all these item kinds and implements only the visit methods left open. Each
 * override passes its item on unchanged and returns the hook's result. Those marked final fix the
 * routing, while the drive, chapter and article methods near the end may be overridden. Kinds such
 * as Conversation, TenantItem, TaskItem and FeedItem are not overridden here and stay with the
 * subclass.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.document.shared.server.model.DocumentItem;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

/**
 * Sends each item kind overridden here to visitNonRootItem. ItemVisitor methods not overridden
 * here, such as visit(EntityItem), stay abstract and must be implemented by subclasses.
 */
public abstract class AbstractRootItemVisitor<T> implements ItemVisitor<T>
{
    /**
     * Receives every item kind this class routes here, passed in as a plain Item. It must not
     * return null.
     */
    @Nonnull
    protected abstract T visitNonRootItem(@Nonnull Item<?> item);

    /**
     * Being final, this and the other routed overrides cannot be replaced in a subclass, so any
     * special handling of albums has to happen inside visitNonRootItem, e.g. by checking the
     * item's runtime type.
     */
    @Override
    public final T visit(AlbumItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(AlbumImageItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(CommentItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(DocumentVersionItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(RawEditorItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(SurveyItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(VideolinkItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(WikiBackupItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(WikiEditorItem wikiEditorItem)
    {
        return visitNonRootItem(wikiEditorItem);
    }

    @Override
    public final T visit(WikiVersionItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(MultiWiki multiWiki)
    {
        return visitNonRootItem(multiWiki);
    }

    @Override
    public final T visit(MultiWikiVersion multiWikiVersion)
    {
        return visitNonRootItem(multiWikiVersion);
    }

    @Override
    public final T visit(MultiWikiVersionSection multiWikiSegment)
    {
        return visitNonRootItem(multiWikiSegment);
    }

    /**
     * Only EntityVersionItem is routed, and visit(EntityItem) is not overridden, so the entity
     * itself stays with the subclass while its versions reach visitNonRootItem.
     */
    @Override
    public final T visit(EntityVersionItem entityVersionItem)
    {
        return visitNonRootItem(entityVersionItem);
    }

    @Override
    public final T visit(LinkItem link)
    {
        return visitNonRootItem(link);
    }

    /**
     * A chat message always lies in its conversation, the conversation is the root.
     */
    @Override
    public final T visit(ChatMessage chatMessage)
    {
        // The Conversation overload is not overridden in this class, so a subclass decides what a
        // conversation yields while each message in it goes to the hook.
        return visitNonRootItem(chatMessage);
    }

    @Override
    public final T visit(DocumentItem item)
    {
        return visitNonRootItem(item);
    }

    @Override
    public final T visit(WorkstreamItem workstreamItem)
    {
        // Workstream items are routed here, whereas AbstractSearchableItemVisitor leaves
        // visit(WorkstreamItem) to its subclasses.
        return visitNonRootItem(workstreamItem);
    }

    /**
     * From here on the visit methods are not final. Subclasses may handle drive documents, drive
     * temp items, chapters and articles themselves instead of falling back to visitNonRootItem.
     */
    @Override
    public T visit(DriveDocumentItem driveDocumentItem)
    {
        // Default behaviour only; a subclass that overrides this replaces the routing for drive
        // documents and may still call super.visit to fall back to the hook.
        return visitNonRootItem(driveDocumentItem);
    }

    @Override
    public T visit(DriveTempItem driveTempItem)
    {
        return visitNonRootItem(driveTempItem);
    }

    @Override
    public T visit(ChapterItem chapterItem)
    {
        // Chapters and articles share this open default, and overriding one of them does not
        // affect the other.
        return visitNonRootItem(chapterItem);
    }

    @Override
    public T visit(ArticleItem articleItem)
    {
        return visitNonRootItem(articleItem);
    }
}
