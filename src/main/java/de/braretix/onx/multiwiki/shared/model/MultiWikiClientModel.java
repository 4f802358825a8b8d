/*
 * Holds what the client needs to show one multi wiki: its id, version id and album id, the ordered
 * sections, the permitted actions, a section limit, the table-of-contents type, two role lists and
 * the role currently viewed as. The full constructor sets every field. Apart from the version id,
 * which setVersionId can replace, no method changes a field afterwards. The collections are Guava
 * immutable types, so callers get read-only lists and sets. Most getters are marked @Nonnull, but
 * instances made by the deprecated no-argument constructor start with every reference field null.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class MultiWikiClientModel implements ModuleData
{
    private static final long serialVersionUID = 3L;

    private MultiWikiId _id;
    private MultiWikiVersionId _versionId;
    private AlbumId _albumId;
    private ImmutableList<MultiWikiSectionClientModel> _sections;
    private ImmutableSet<Action> _permissions;
    /**
     * Used as given; nothing here checks it against the number of sections.
     */
    private int _maxSections;
    private MultiWikiTocType _tocType;
    private ImmutableList<AuthorityModel> _rolesForSectionRead;
    private ImmutableList<AuthorityModel> _rolesForViewAs;
    /**
     * Holds a role name as a plain string rather than an AuthorityModel.
     */
    private String _viewedAsRole;

    /**
     * Leaves every reference field null and _maxSections at 0 until serialization fills them,
     * which is why toString checks each collection for null.
     */
    @Deprecated
    public MultiWikiClientModel()
    {
        // needed for Serializable
    }

    public MultiWikiClientModel(@Nonnull final MultiWikiId id, @Nonnull final MultiWikiVersionId versionId,
            @Nonnull final AlbumId albumId,
            @Nonnull final ImmutableList<MultiWikiSectionClientModel> sections,
            @Nonnull final ImmutableSet<Action> permissions, final int maxSections,
            @Nonnull final MultiWikiTocType tocType,
            @Nonnull final ImmutableList<AuthorityModel> rolesForSectionRead,
            @Nonnull final ImmutableList<AuthorityModel> rolesForViewAs, @Nullable final String viewedAsRole)
    {
        _id = id;
        _versionId = versionId;
        _albumId = albumId;
        _sections = sections;
        _permissions = permissions;
        _maxSections = maxSections;
        _tocType = tocType;
        _rolesForSectionRead = rolesForSectionRead;
        _rolesForViewAs = rolesForViewAs;
        _viewedAsRole = viewedAsRole;
    }

    @Nonnull
    public ImmutableList<MultiWikiSectionClientModel> getSections()
    {
        return _sections;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions()
    {
        return _permissions;
    }

    @Nonnull
    public AlbumId getAlbumId()
    {
        return _albumId;
    }

    @Nonnull
    public MultiWikiId getId()
    {
        return _id;
    }

    @Nonnull
    public MultiWikiVersionId getVersionId()
    {
        return _versionId;
    }

    /**
     * The only mutator, so the same instance can carry a new version id while every other field
     * stays unchanged.
     */
    public void setVersionId(@Nonnull final MultiWikiVersionId versionId)
    {
        _versionId = versionId;
    }

    public int getMaxSections()
    {
        return _maxSections;
    }

    @Nonnull
    public MultiWikiTocType getTocType()
    {
        return _tocType;
    }

    /**
     * Returns the roles that may be selected as allowed to read a section.
     */
    @Nonnull
    public ImmutableList<AuthorityModel> getRolesForSectionRead()
    {
        return _rolesForSectionRead;
    }

    /**
     * Returns the authorities of those roles for section read that are default or forced.
     *
     * @return the authorities of the default or forced roles for section read.
     */
    @Nonnull
    public ImmutableList<String> getDefaultRolesForSectionRead()
    {
        // Building a set drops duplicate authorities but keeps first-seen order. For example, A
        // (default), B (neither) and A (forced) give [A].
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for(final AuthorityModel availableRole : _rolesForSectionRead)
        {
            // A role counts if either flag is set, so a role that is only forced is included as
            // well.
            if(availableRole.isDefault() || availableRole.isForced())
            {
                result.add(availableRole.getAuthority());
            }
        }
        // asList returns a list view of the built set, so the result never holds duplicates.
        return result.build().asList();
    }

    /**
     * Returns the roles for which the selected content may be shown for.
     */
    @Nonnull
    public ImmutableList<AuthorityModel> getRolesForViewAs()
    {
        return _rolesForViewAs;
    }

    /**
     * Returns the role for which the current content is shown for. May be <code>null</code> if nothing is selected.
     * 
     * @return the role for which the current content is shown for. May be <code>null</code> if nothing is selected.
     */
    @CheckForNull
    public String getViewedAsRole()
    {
        return _viewedAsRole;
    }

    @Override
    public String toString()
    {
        // Collections are logged by size, not contents, which keeps the output short. The null
        // checks cover instances made by the no-argument constructor.
        return MoreObjects.toStringHelper(this).add("id", _id).add("versionId", _versionId).add("albumId", _albumId)
            .add("sections", (_sections == null) ? null : _sections.size())
            .add("permissions", (_permissions == null) ? null : _permissions.size())
            .add("maxSections", _maxSections).add("tocType", _tocType)
            .add("availableRolesAllowedToRead", (_rolesForSectionRead == null) ? null : _rolesForSectionRead.size())
            .add("rolesForViewAs", (_rolesForViewAs == null) ? null : _rolesForViewAs.size())
            .add("viewedAsRole", _viewedAsRole).toString();
    }

    @Override
    public boolean hasData()
    {
        // Returns true regardless of contents, even when the section list is empty.
        return true;
    }
}
