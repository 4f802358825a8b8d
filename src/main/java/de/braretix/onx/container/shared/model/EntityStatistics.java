/*
 * Serializable holder of two counters for an entity, page views and direct subscribers, set
 * through the constructor or the setters and never checked for range.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Statistic information for an entity.
 */
public class EntityStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _views;
	private int _directSubscribers;

	/**
	 * Leaves both counters at the int default of zero.
	 */
	@Deprecated
	public EntityStatistics() {
	}

	public EntityStatistics(int views, int directSubscribers) {
		_views = views;
		_directSubscribers = directSubscribers;
	}

	public int getViews() {
		return _views;
	}

	public void setViews(int views) {
		_views = views;
	}

	public int getDirectSubscribers() {
		return _directSubscribers;
	}

	public void setDirectSubscribers(int directSubscribers) {
		_directSubscribers = directSubscribers;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("views", _views)
				.add("directSubscribers", _directSubscribers)
				.toString();
	}

}
