/*
 * Resolves raw editor ids to RawEditorItem objects, built from the current versions the raw editor
 * service returns for those ids. Its only state is the service, supplied through the constructor.
 */
package de.braretix.onx.raweditor.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.raweditor.business.RawEditorItemHandler;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("rawEditorItemHandler")
public class RawEditorItemHandlerImpl implements RawEditorItemHandler {

    private final RawEditorService _rawEditorService;

    @ParametersAreNonnullByDefault
    @Autowired
    public RawEditorItemHandlerImpl(final RawEditorService rawEditorService) {
        _rawEditorService = rawEditorService;
    }

    @Override
    public Map<RawEditorId, RawEditorItem> getByIds(final ImmutableSet<RawEditorId> ids) {
        // Maps.transformValues returns a lazy view, so each RawEditorItem is built from its
        // DBRawEditorVersion when the entry is read rather than once up front.
        return Maps.transformValues(_rawEditorService.getCurrentVersionsByIds(ids),
                RawEditorItem.FROM_DB_RAW_EDITOR_VERSION);
    }
}
