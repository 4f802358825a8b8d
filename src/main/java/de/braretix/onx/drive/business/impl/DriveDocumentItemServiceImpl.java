/*
 * Serves both the generic item handler and the drive document item service from one DAO, passing
 * stores and single-publicity lookups straight through. The handler's getByIds sees only PUBLIC
 * items. getAnyByIds combines both publicities and prefers the public entry when an id exists in
 * both.
 */
package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveDocumentItemServiceImpl implements DriveDocumentItemHandler, DriveDocumentItemService {

	private final DriveDocumentItemDAO _driveDocumentItemDAO;

	@Autowired
	public DriveDocumentItemServiceImpl(DriveDocumentItemDAO driveDocumentItemDAO) {
		_driveDocumentItemDAO = driveDocumentItemDAO;
	}

	/**
	 * Handler lookups are limited to PUBLIC; private items are reached through the publicity-aware
	 * methods of this class.
	 */
	@Override
	public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(ImmutableSet<DriveDocumentId> ids) {
		return getByIds(DriveDocumentPublicity.PUBLIC, ids);
	}

	@Override
	public void storeItems(Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate, SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete) {
		_driveDocumentItemDAO.storeItems(itemsToUpdate, itemsToDelete);
	}

	@Override
	public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity publicity, Set<DriveDocumentId> ids) {
		return _driveDocumentItemDAO.getByIds(publicity, ids);
	}

	@Override
	public ImmutableMap<DriveDocumentId, DriveDocumentItem> getAnyByIds(Set<DriveDocumentId> ids) {
		// public items take precedence; only the remaining ids are looked up as private
		ImmutableMap<DriveDocumentId, DriveDocumentItem> pub = getByIds(DriveDocumentPublicity.PUBLIC, ids);
		// Sets.difference is a view of ids minus the public keys found. For example, ids {a,b,c}
		// with a and b public query PRIVATE for c only.
		ImmutableMap<DriveDocumentId, DriveDocumentItem> priv = getByIds(DriveDocumentPublicity.PRIVATE, Sets.difference(ids, pub.keySet()));

		// Public entries come first in the result's iteration order, and ids found in neither
		// lookup are simply absent.
		return ImmutableMap.<DriveDocumentId, DriveDocumentItem>builder().putAll(pub).putAll(priv).build();
	}

}
