/*
 * Holds the storage server base URL and the trash flag, both injected once from configuration
 * properties, and builds full URLs from paths relative to that base.
 */
package de.braretix.onx.common.business.impl;

import de.braretix.onx.common.business.StorageServerConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class StorageServerConfigImpl implements StorageServerConfig
{
    private final String _storageServerUrl;
    private final boolean _trashFiles;

    @Autowired
    public StorageServerConfigImpl(
            @Value("${storageserver.url}") final String storageServerUrl,
            @Value("${storageserver.trashFiles}") final boolean trashFiles)
    {
        _storageServerUrl = storageServerUrl;
        _trashFiles = trashFiles;
    }

    @Override
    public boolean isTrashEnabled()
    {
        return _trashFiles;
    }

    @Override
    public String getStorageServerUrl()
    {
        return _storageServerUrl;
    }

    @Override
    public String getUrlWithPath(final String path)
    {
        // A path that already begins with the base URL is returned unchanged so it is not prefixed
        // twice; otherwise the two are joined with no separator, so base "srv/" and path "a" give
        // "srv/a".
        if (path.startsWith(_storageServerUrl))
        {
            return path;
        }
        else
        {
            return _storageServerUrl + path;
        }
    }
}
