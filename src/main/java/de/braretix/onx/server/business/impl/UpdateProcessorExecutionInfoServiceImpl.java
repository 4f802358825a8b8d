/*
 * Answers which processor version last completed for a given update process type, across all
 * hosts. It loads the latest completed process versions from JucoVersionDAO, keyed by process
 * type, and takes the entry for the requested type. It then returns the processor version recorded
 * on the matching process record inside that entry, or empty when there is none.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.UpdateProcessorExecutionInfoService;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpdateProcessorExecutionInfoServiceImpl implements UpdateProcessorExecutionInfoService {
    private final JucoVersionDAO _jucoVersionDAO;

    @Autowired
    UpdateProcessorExecutionInfoServiceImpl(JucoVersionDAO jucoVersionDAO) {
        _jucoVersionDAO = jucoVersionDAO;
    }

    @Override
    public Optional<Integer> getLastExecutedVersionOnAnyHost(JucoVersionUpdateProcess updateProcess) {
        // null: not restricted to a single host
        DBJucoVersion latestProcessExecution = _jucoVersionDAO.getLatestCompletedProcessesVersions(null).get(updateProcess);
        return Optional.ofNullable(latestProcessExecution)
            .flatMap(v -> v.getProcesses()
                .stream()
                .filter(p -> p.getProcess() == updateProcess)
                .findFirst()
                .map(DBJucoVersionUpdateProcess::getProcessorVersion));
    }
}
