package de.braretix.onx.common.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Where an old link leads: the item it stands for now, and the item that item lies in, if any.
 */
public class RedirectTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private ItemId _targetId;

	@Nullable
	private ItemId _parentId;

	/**
	 * For serialization only.
	 */
	@SuppressWarnings("unused")
	private RedirectTarget() {
	}

	public RedirectTarget(@Nonnull final ItemId targetId, @Nullable final ItemId parentId) {
		_targetId = targetId;
		_parentId = parentId;
	}

	@Nonnull
	public ItemId getTargetId() {
		return _targetId;
	}

	@Nonnull
	public Optional<ItemId> getParentId() {
		return Optional.fromNullable(_parentId);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("targetId", _targetId)
				.add("parentId", _parentId)
				.toString();
	}
}
