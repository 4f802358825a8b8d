package de.braretix.onx.common.integration.persistence.ibatis;

import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Builder to execute a select statement.
 *
 * <pre>
 * A few examples:
 * A simple select that returns an aggregated object (usually a number count or a String):
 * 		int value = builder.select("someSelectPath").param(new Object()).asObject();
 *
 * A simpel select that returns a single oabject or entity:
 *		MyResultObject oject = builder.select("someSelectPath").param(new Object()).singleObject();
 *
 * A select statement that returns a collection of objects or entities, but with a very small result expectation. It is okay to return a list of the results here:
 *      ImmutableList<MyResultObject> oject = builder.select("someSelectPath").param(new Object()).asList();
 *
 * A select statement that returns large amounts of objects or entities. In this case it is necessary to process the results in chunks. The callbackHandler will be called as soon as the chunksize has been reached, and a final time with all remaining objects, when the result is exhausted:
 * 	    int totalCount = builder.select("someSelectPath").param(new Object()).consumeChunkedList(2, list -> {
            System.out.println("received a list of entries " + list);
        });
 * </pre>
 *
 */
public final class IbatisSelectParamBuilder
		extends IbatisParamBuilder<IbatisPartitionResultBuilder<?>, IbatisStandardResultBuilder> {
	/**
	 * Package-private: instances come from IbatisStatementBuilder.select or selectDbSpecific.
	 */
	IbatisSelectParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
		super(ibatisStatementBuilder, name);
	}

	/**
	 * Instead of one parameter object, the set of data is handed over together with
	 * parameterFunction, which turns a group of elements into a parameter.
	 */
	@Override
	public <T> IbatisPartitionResultBuilder<T> partition(final Set<? extends T> data,
			final Function<Iterable<? extends T>, ?> parameterFunction) {
		return new IbatisPartitionResultBuilder<>(this, data, parameterFunction);
	}

	/**
	 * This only stores the parameter. The select runs each time a result method is called on the
	 * returned builder, so calling two of them queries the database twice.
	 */
	@Override
	public IbatisStandardResultBuilder param(final Object param) {
		return new IbatisStandardResultBuilder(this, param);
	}
}
