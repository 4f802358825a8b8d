/*
 * Pairs each drive permission name with the platform Action it is checked against. The names of
 * the workstream entries put a WORKSTREAM_MESSAGE/ prefix in front of the matching drive action
 * name.
 */
package de.braretix.onx.drive.business;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum DriveAction {

	DRIVE_DOCUMENT_READ("DRIVE_DOCUMENT_READ", StaticAction.DOCUMENT_READ),
	DRIVE_DOCUMENT_WRITE("DRIVE_DOCUMENT_WRITE", StaticAction.DOCUMENT_CREATE),

	WORKSTREAM_MESSAGE_DOCUMENT_READ("WORKSTREAM_MESSAGE/DRIVE_DOCUMENT_READ", StaticAction.WORKSTREAM_READ),
	WORKSTREAM_MESSAGE_DOCUMENT_WRITE("WORKSTREAM_MESSAGE/DRIVE_DOCUMENT_WRITE", StaticAction.WORKSTREAM_EDIT),

	DRIVE_DOCUMENT_READ_PRIVATE("DRIVE_DOCUMENT_READ_PRIVATE", StaticEntityAction.ENTITY_READ_PRIVATE);

	/**
	 * Built during class initialization, after the constants exist, from the Action of every
	 * constant. Because it is a set, an Action shared by two constants would appear only once.
	 */
	public static final ImmutableSet<Action> ALL_ACTIONS = FluentIterable.from(values()).transform(DriveAction::getAction)
			.toSet();

	private final String _name;
	private final Action _action;

	DriveAction(String name, Action action) {
		_name = name;
		_action = action;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@Nonnull
	public Action getAction() {
		return _action;
	}
}
