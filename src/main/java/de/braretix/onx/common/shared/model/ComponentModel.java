/*
 * Holds one component placed under a parent: its position configuration, which also supplies the
 * component's type, the parent's id and optional module data, plus Guava functions and a predicate
 * for collection transforms and filters. IS_VISIBLE_PREDICATE first requires the position config
 * to report visible and then dispatches on the component type through a visitor. Documents are
 * never visible. The four raw-editor variants are visible only when their module data is a version
 * that either allows RAWEDITOR_WRITE or has non-blank text. Every other type is visible. The
 * no-argument constructor leaves all fields null, so the non-null getters hold only after the
 * three-argument constructor or deserialization.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ComponentModel implements Serializable {

	private static final long serialVersionUID = 2L;

	/**
	 * Returns null for a null model instead of throwing, so it can be mapped over lists that
	 * contain nulls.
	 */
	public static final Function<ComponentModel, ComponentPositionConfig> POSITION_CONFIG = new Function<ComponentModel, ComponentPositionConfig>() {
		@Nullable
		@Override
		public ComponentPositionConfig apply(@Nullable ComponentModel input) {
			return input != null ? input.getPositionConfig() : null;
		}
	};

	/**
	 * Guava's compose runs the right-hand function first, so the model is turned into its position
	 * config before POSITION_FUNCTION is applied.
	 */
	public static final Function<ComponentModel, ComponentPosition> POSITION = Functions.compose(ComponentPositionConfig.POSITION_FUNCTION, POSITION_CONFIG);

	public static final Predicate<ComponentModel> IS_VISIBLE_PREDICATE = new Predicate<ComponentModel>() {
		@Override
		public boolean apply(@Nullable final ComponentModel input) {
			// A null model, or one whose position config is not visible, is rejected before the
			// type is looked at, so the visitor runs only for visible components.
			if (input != null && input.getPositionConfig().isVisible()) {
				// Comparing with Boolean.TRUE yields false rather than an unboxing exception if
				// the visitor returns null.
				return Boolean.TRUE.equals(input.getType().accept(new DefaultComponentTypeVisitor<Boolean>() {
					@Override
					public Boolean visitRawEditor1() {
						return visitRawEditor();
					}

					@Nonnull
					private Boolean visitRawEditor() {
						RawEditorVersion versionSummary = (RawEditorVersion)input.getModuleData();
						// Without module data there is no version to show, so the raw editor
						// counts as hidden.
						if (versionSummary == null) {
							return Boolean.FALSE;
						}
						// Example: a version that allows RAWEDITOR_WRITE is visible even with
						// blank text, while one without that action is visible only if its text is
						// not blank.
						if (versionSummary.getMay().contains(StaticAction.RAWEDITOR_WRITE)) {
							return Boolean.TRUE;
						}
						return !StringUtil.isBlank(versionSummary.getText());
					}

					@Override
					public Boolean visitRawEditor2() {
						return visitRawEditor();
					}

					@Override
					public Boolean visitRawEditor3() {
						return visitRawEditor();
					}

					@Override
					public Boolean visitRawEditor4() {
						return visitRawEditor();
					}

					@Override
					public Boolean visitDocument() {
						return Boolean.FALSE;
					}

					@Override
					protected Boolean visitDefault() {
						// Any type without an override here counts as visible once its position
						// config says so.
						return Boolean.TRUE;
					}
				}));
			} else {
				return false;
			}
		}
	};

	public static final Function<ComponentModel, ComponentType> TO_TYPE = new NullPermeableFunction<ComponentModel, ComponentType>() {
		@Override
		protected ComponentType applySafe(@Nonnull ComponentModel input) {
			return input.getType();
		}
	};

	private ComponentPositionConfig _positionConfig;
	private GlobalId _parentId;
	@CheckForNull
	private ModuleData _moduleData;

	@Deprecated
	public ComponentModel() {
		// for serialization
	}

	public ComponentModel(@Nonnull GlobalId parentId, @Nonnull ComponentPositionConfig positionConfig,
						  @Nullable ModuleData moduleData) {
		_moduleData = moduleData;
		_parentId = parentId;
		_positionConfig = positionConfig;
	}

	@Nonnull
	public GlobalId getParentId() {
		return _parentId;
	}

	@CheckForNull
	public ModuleData getModuleData() {
		return _moduleData;
	}

	@Nonnull
	public ComponentType getType() {
		// The type is not stored separately but read from the position config on each call.
		return _positionConfig.getType();
	}

	@Nonnull
	public ComponentPositionConfig getPositionConfig() {
		return _positionConfig;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("positionConfig", _positionConfig)
				.add("parentId", _parentId)
				.add("moduleData", _moduleData)
				.toString();
	}
}
