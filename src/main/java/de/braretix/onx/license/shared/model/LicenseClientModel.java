/*
 * Carries the result of a license check to the client as a serializable value: the set of problems
 * found and the licensed domains string. Both values are fixed by the two-argument constructor and
 * read back through getters. The no-argument constructor leaves both fields null, so getProblems
 * returns null on an instance built that way.
 */
package de.braretix.onx.license.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LicenseClientModel implements Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	// for GWT
	@Deprecated
	// do not use directly!
	public LicenseClientModel() {
		// GWT
	}

	/**
	 * use this, not the default constructor
	 */
	public LicenseClientModel(@Nonnull final ImmutableSet<LicenseProblem> problems,
			@Nullable final String domains) {
		// The set is stored as passed in, and the getter hands back this same instance.
		_problems = problems;
		_domains = domains;
	}

	/**
	 * The fields are not final because the no-argument constructor must be able to leave them
	 * unassigned.
	 */
	private ImmutableSet<LicenseProblem> _problems;

	private String _domains;

	@Nonnull
	public ImmutableSet<LicenseProblem> getProblems() {
		return _problems;
	}

	@CheckForNull
	public String getDomains() {
		return _domains;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("problems", _problems) //
				.add("domains", _domains) //
				.toString();
	}
}
