/*
 * Pairs two values of independent types that are read through getA and getB; the deprecated no-arg
 * constructor and setters let callers fill or replace them later.
 */
package com.ellebex.toro.common.shared.util;

public class Tuple<A, B>
{

	private A _a;

	private B _b;

	@Deprecated
	public Tuple()
	{
	}

	public Tuple(final A a, final B b)
	{
		_a = a;
		_b = b;
	}

	public final static <A, B> Tuple<A, B> create(final A a, final B b)
	{
		return new Tuple<A, B>(a, b);
	}

	public A getA()
	{
		return _a;
	}

	public B getB()
	{
		return _b;
	}

	@Deprecated
	public void setA(final A a)
	{
		_a = a;
	}

	@Deprecated
	public void setB(final B b)
	{
		_b = b;
	}
}
