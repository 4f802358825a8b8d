package de.braretix.onx.workstream.business;

import javax.annotation.Nonnull;

/**
 * Counter sink for workstream read and newest-message cache activity. The count with num records
 * several events in one call.
 */
public interface WorkstreamReadMonitor {

  void count(@Nonnull What what);

  void count(@Nonnull What what, int num);

  /**
   * Constants ending in _PARAMS refer to a parameter hash code already seen. This separates repeat
   * requests from new parameter sets.
   */
  enum What {
    /** Read cache miss */
    WORKSTREAM_READ_CACHE_MISS,
    /** Read cache miss for a hashcode (indicating a modified parameter set) */
    WORKSTREAM_READ_CACHE_MISS_PARAMS,
    /** Any request to read workstreamreads */
    WORKSTREAM_READ_REQUEST,
    /** Read request for a hashcode which we have already seen */
    WORKSTREAM_READ_REQUEST_PARAMS,
    /** Request to delete workstreamreads */
    WORKSTREAM_READ_DELETE,
    /** Entries removed for persons (during deletes) */
    WORKSTREAM_READ_DELETE_PERSONS,
    /** Entries removed for items (during deletes) */
    WORKSTREAM_READ_DELETE_ITEMS,
    /** Request to mark read */
    WORKSTREAM_READ_MARK_READ,
    /** Indirect last message caches cache miss */
    NEWEST_INDIRECT_CACHE_MISS,
    /** Indirect last message caches cache miss for a hashcode (indicating a modified parameter set) */
    NEWEST_INDIRECT_CACHE_MISS_PARAMS,
    /** Direct last message caches cache miss */
    NEWEST_DIRECT_CACHE_MISS,
    /** Direct last message caches cache miss for a hashcode (indicating a modified parameter set) */
    NEWEST_DIRECT_CACHE_MISS_PARAMS,
    /** Any request to get indirect last message dates */
    NEWEST_INDIRECT_REQUESTS,
    /** Query for indirect last message dates of a hashcode which we have already seen */
    NEWEST_INDIRECT_REQUESTS_PARAMS,
    /** Any request to get direct last message dates */
    NEWEST_DIRECT_REQUESTS,
    /** Query for direct last message dates of a hashcode which we have already seen */
    NEWEST_DIRECT_REQUESTS_PARAMS,

    // summary statistics
    TOTAL_REQUESTS,
    TOTAL_REQUESTS_EXISTING_PARAMS,
    TOTAL_REQUESTS_UNKNOWN_PARAMS,
    HANDLE_MISSING,
    FAST_CHECK

  }
}
