/*
 * BoolContext subtype redeclaring equals and hashCode, which SetBoolContext and EqualsContext
 * implement by value.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

public interface ImmutableBoolContext extends BoolContext {

	@Override
	public boolean equals(Object obj);

	@Override
	public int hashCode();
}
