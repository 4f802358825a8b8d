/*
 * Routes nearly every ItemVisitor callback to the single hook visitNotSearchableItem, so a
 * subclass handles the kinds left open one by one and treats all routed kinds alike. Each override
 * passes its item on unchanged and returns the hook's result. All routed overrides but
 * visit(DriveTempItem) are final. Kinds overridden in AbstractRootItemVisitor but not here, namely
 * DriveDocumentItem, ChapterItem, ArticleItem and WorkstreamItem, stay with the subclass, as does
 * EntityItem.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.document.shared.server.model.DocumentItem;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

import javax.annotation.Nonnull;

/**
 * This class is used to minimize the implementation for visitors that are only interested in a few elements.
 *
 * @param <T> the result type of the visitor
 */
public abstract class AbstractSearchableItemVisitor<T> implements ItemVisitor<T>
{
    /**
     * Fallback for every item kind listed in this class, passed in as a plain Item. It must not
     * return null. Visit methods not overridden here, such as visit(EntityItem), are left to
     * subclasses.
     */
    @Nonnull
    protected abstract T visitNotSearchableItem(@Nonnull Item<?> item);

    /**
     * Because this override is final, a subclass cannot give albums their own result; any
     * distinction among routed kinds must be made inside visitNotSearchableItem, for instance by
     * the item's runtime type.
     */
    @Override
    public final T visit(AlbumItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(AlbumImageItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(CommentItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(DocumentVersionItem item)
    {
        return visitNotSearchableItem(item);
    }

    /**
     * Both DocumentItem and DocumentVersionItem go to the hook here, while the drive document
     * overload is left to the subclass.
     */
    @Override
    public final T visit(DocumentItem item)
    {
        return visitNotSearchableItem(item);
    }

    /**
     * Start pages are routed here, yet AbstractRootItemVisitor does not override this overload, so
     * the two base classes split the item kinds differently.
     */
    @Override
    public final T visit(StartpageItem startpageItem)
    {
        return visitNotSearchableItem(startpageItem);
    }

    @Override
    public final T visit(FeedItem feedItem)
    {
        return visitNotSearchableItem(feedItem);
    }

    @Override
    public final T visit(RawEditorItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(SurveyItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(VideolinkItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(WikiBackupItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(WikiEditorItem wikiEditorItem)
    {
        return visitNotSearchableItem(wikiEditorItem);
    }

    @Override
    public final T visit(WikiVersionItem item)
    {
        return visitNotSearchableItem(item);
    }

    @Override
    public final T visit(MultiWiki multiWiki)
    {
        return visitNotSearchableItem(multiWiki);
    }

    @Override
    public final T visit(MultiWikiVersion multiWikiVersion)
    {
        return visitNotSearchableItem(multiWikiVersion);
    }

    @Override
    public final T visit(MultiWikiVersionSection multiWikiSegment)
    {
        return visitNotSearchableItem(multiWikiSegment);
    }

    /**
     * Only entity versions are routed; visit(EntityItem) is not overridden, so entities reach the
     * subclass's own method.
     */
    @Override
    public final T visit(EntityVersionItem entityVersionItem)
    {
        return visitNotSearchableItem(entityVersionItem);
    }

    @Override
    public final T visit(LinkItem link)
    {
        return visitNotSearchableItem(link);
    }

    /**
     * Conversations and chat messages are indexed by the chat search, not through the item visitors.
     */
    @Override
    public final T visit(Conversation conversation)
    {
        // Conversation is routed here although AbstractRootItemVisitor leaves it to subclasses, so
        // a conversation takes a different path depending on the base class.
        return visitNotSearchableItem(conversation);
    }

    @Override
    public final T visit(ChatMessage chatMessage)
    {
        return visitNotSearchableItem(chatMessage);
    }

    /**
     * Pseudo entity items also go to the hook, unlike entity items, which the subclass handles.
     */
    @Override
    public final T visit(PseudoEntityItem item)
    {
        return visitNotSearchableItem(item);
    }

    /**
     * Task items and task lists both end in the hook, so neither can be told apart there without
     * checking the runtime type.
     */
    @Override
    public final T visit(TaskItem taskItem)
    {
        return visitNotSearchableItem(taskItem);
    }

    @Override
    public final T visit(TaskListItem taskListItem)
    {
        return visitNotSearchableItem(taskListItem);
    }

    /**
     * Drive shares are fixed to the hook by final, while temporary drive items below stay
     * overridable.
     */
    @Override
    public final T visit(DriveShareItem driveShareItem)
    {
        return visitNotSearchableItem(driveShareItem);
    }

    /**
     * This is the only non-final visit here, so a subclass may handle temporary drive items
     * separately. All other kinds listed here always reach visitNotSearchableItem.
     */
    @Override
    public T visit(DriveTempItem driveTempItem)
    {
        // A subclass overriding this can still call super.visit to reach visitNotSearchableItem
        // for cases it does not handle.
        return visitNotSearchableItem(driveTempItem);
    }

    @Override
    public final T visit(TenantItem tenantItem)
    {
        // Tenant items reach the hook too, and being final, no subclass can treat a tenant
        // separately.
        return visitNotSearchableItem(tenantItem);
    }
}
