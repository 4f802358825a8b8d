/*
 * Stores a new file name for one of an entity's image slots (icon, logo or slideshow) after
 * checking the entity-modify permission. The read and update of the entity run inside a
 * transaction callback that returns the file name it replaced. Once the transaction helper
 * returns, that previous file is deleted from the storage server under the entity image path.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityImageService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
@ParametersAreNonnullByDefault
public class EntityImageServiceImpl implements EntityImageService {

	private final EntityService _entityService;

	private final EntityReadWriteDataService _entityReadWriteDataService;

	private final TransactionHelper _transactionHelper;

	private final StorageServerHelper _storageServerHelper;

	@Autowired
	public EntityImageServiceImpl(final EntityService entityService,
			final EntityReadWriteDataService entityReadWriteDataService,
			final TransactionHelper transactionHelper,
			final StorageServerHelper storageServerHelper) {
		super();
		_entityService = entityService;
		_entityReadWriteDataService = entityReadWriteDataService;
		_transactionHelper = transactionHelper;
		_storageServerHelper = storageServerHelper;
	}

	@Override
	public void saveEntityImage(final EntityId entityId,
			final EntityImageType imageType, final String filename,
			final AuthorizationCheckContext authCtx) {
		// The permission check runs before the transaction starts, so nothing is loaded or changed
		// for an unauthorized caller.
		authCtx.check(entityId, StaticEntityAction.ENTITY_MODIFY);
		final String oldFilename = _transactionHelper.doInTransaction(new TransactionCallback<String>() {

			@Override
			public String doInTransaction(final TransactionStatus status) {
				// The entity is loaded inside the transaction, so the read and the update are in
				// the same transaction.
				final DBEntity entity = _entityService.getById(entityId);
				final String oldFileName;
				switch (imageType) {
				case ICON:
					oldFileName = entity.getIcon();
					entity.setIcon(filename);
					break;
				case LOGO:
					oldFileName = entity.getLogo();
					entity.setLogo(filename);
					break;
				case SLIDESHOW:
					oldFileName = entity.getSlideshowImage();
					entity.setSlideshowImage(filename);
					break;
				// An unhandled image type throws before updateEntity is reached, so no change is
				// written.
				default:
					throw new IllegalArgumentException("no such image type: "
							+ imageType);
				}
				_entityReadWriteDataService.updateEntity(entity);
				return oldFileName;
			}
		});
		// A null old name means the slot had no image yet, so there is nothing to delete.
		if (oldFilename != null) {
			_storageServerHelper.deleteFileOnStorageServer(
					ImageType.ENTITY_IMAGE.getPath(), oldFilename);
		}
	}
}
