/*
 * Turns each imported generic person into a static-role import entry that pairs that person's id
 * with the roles carried on the same model, so the static role post-processor receives one entry
 * per person.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Import data provider for generic persons. Roles are imported from the generic import model 
 */
@ParametersAreNonnullByDefault
public class GenericRoleImportDataProvider implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<GenericPersonImportModel>
{
	@Override
	public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(List<? extends GenericPersonImportModel> importedData) throws ImportException
	{
		// One entry per input element, in input order; an empty input gives an empty immutable
		// list.
		return importedData.stream().map(data -> new StaticRoleImportPostProcessor.StaticRoleImportModel(ImmutableSet.of(data.getPerson().getId()), data.getRoles())).collect(ImmutableList.toImmutableList());
	}
}
