package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * micro service that creates attachments in just drive and binds them to a specified parent.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveDocumentAttachmentCreator {
  private final String _apiUrl;
  private final RestOperations _restTemplate;

  @Autowired
  public DriveDocumentAttachmentCreator(@Value("${just-drive.internalApi.url}") String driveInternalApiUrl,
                                        @Qualifier("defaultRestTemplate") RestOperations restTemplate) {
    _apiUrl = driveInternalApiUrl;
    _restTemplate = restTemplate;
  }

  /**
   * Moves known temporary drive files to their new parent identified by a target item ID.
   * 
   * @param tempDriveFileIds Identifiers of the temporary drive files to be attached to a particular item.
   * @param messageId Identifier of the workstream message the attached documents are associated with.
   * @param ownerId ID of the user uploading the attachment.
   * @param parentId The ID of the item the attachment gets attached to
   */
  @Nonnull
  ImmutableMap<UUID, DriveDocumentId> attachTempFilesToWorkstreamItem(Set<UUID> tempDriveFileIds,
                                                                   WorkstreamMessageId messageId,
                                                                   PersonId ownerId,
                                                                   ItemId parentId) {
    // The set is copied into a list because the request carries the IDs as a JSON array, in the
    // set's iteration order. The message ID is sent as the target item, separately from the parent
    // item.
    TempFileMoveRequest postData = new TempFileMoveRequest(ImmutableList.copyOf(tempDriveFileIds),
                                                           messageId,
                                                           parentId,
                                                           ownerId);
    // The endpoint is the configured internal API base URL plus "/tmp/move". The response is read
    // into MoveAttachmentResult rather than Map.class so that the keys and values come back as
    // UUID and DriveUploadResultModel, not as generic JSON types.
    Map<UUID, DriveUploadResultModel> result = _restTemplate.postForObject(_apiUrl + "/tmp/move",
                                                                           postData,
                                                                           MoveAttachmentResult.class);
    // Keys stay the temporary file IDs, and each value is reduced to its drive document ID.
    // transformValues returns a lazy view, so copying it fixes the result. ImmutableMap.copyOf
    // rejects null keys and values.
    return ImmutableMap.copyOf(Maps.transformValues(result, DriveUploadResultModel::getId));
  }

  /**
   * The service expects this POJO when creating a drive attachment.
   */
  @ParametersAreNonnullByDefault
  private static class TempFileMoveRequest {
    private final List<UUID> _tempFileIds;
    private final String _targetItemId;
    private final String _parentItemId;
    private final Long _ownerId;

    /**
     * IDs are turned into their string and long forms here, so Jackson writes plain values instead
     * of the ID objects.
     */
    TempFileMoveRequest(List<UUID> tempFileIds, ItemId targetItemId, ItemId parentItemId, PersonId ownerId) {
      _tempFileIds = tempFileIds;
      _targetItemId = targetItemId.asString();
      _parentItemId = parentItemId.asString();
      _ownerId = ownerId.getId();
    }

    @JsonProperty("tempFileIds")
    @Nonnull
    public List<UUID> getTempFileIds() {
      return _tempFileIds;
    }

    @JsonProperty("targetItemId")
    @Nonnull
    public String getTargetItemId() {
      return _targetItemId;
    }

    @JsonProperty("parentItemId")
    @Nonnull
    public String getParentItemId() {
      return _parentItemId;
    }

    @JsonProperty("ownerId")
    @Nonnull
    public Long getOwnerId() {
      return _ownerId;
    }
  }

  /**
   * The result of the move attachment command, mapping each temporary file ID to the model describing the moved
   * attachment.
   */
  private static class MoveAttachmentResult extends HashMap<UUID, DriveUploadResultModel> {
    private static final long serialVersionUID = 1L;
  }
}
