/*
 * Sets up number-to-id conversion for part-time imports by pairing named handlers with a run
 * order. Each instance builds its own four handlers and passes itself to each one, so their cached
 * numbers and lookup results belong to one conversion. The order is held statically and shared by
 * all instances. Stage 0 lists the handler names org, position, stposition, then job, and each
 * name matches a key in the per-instance handler map.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeJobImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeOrgImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimePositionImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeStpositionImportHandler;

/**
 * <p>
 *     兼职导入编码转id
 * </p>
 */

public class PartTimeEntryImportNumberToIdBO extends EntryImportNumberToIdBO {

    private static final Log LOGGER = LogFactory.getLog(PartTimeEntryImportNumberToIdBO.class);

    private Map<String, AbstractImportHandler> executeHandler = new HashMap<>();

    /**
     * Keyed by stage number; the static block below fills only key 0.
     */
    private static final Map<Integer, List<String>> handlerSequenceMap = new HashMap<>(8);
    private static final List<String> firstHandler = new LinkedList<>();

    static {
        firstHandler.add("PartTimeOrgImportHandler");
        firstHandler.add("PartTimePositionImportHandler");
        firstHandler.add("PartTimeStpositionImportHandler");
        firstHandler.add("PartTimeJobImportHandler");
        handlerSequenceMap.put(0, firstHandler);
    }

    /**
     * Handler keys must spell exactly the names in firstHandler, because the sequence refers to
     * handlers by these strings.
     */
    public PartTimeEntryImportNumberToIdBO() {
        executeHandler.put("PartTimeJobImportHandler", new PartTimeJobImportHandler(this));
        executeHandler.put("PartTimeOrgImportHandler", new PartTimeOrgImportHandler(this));
        executeHandler.put("PartTimePositionImportHandler", new PartTimePositionImportHandler(this));
        executeHandler.put("PartTimeStpositionImportHandler", new PartTimeStpositionImportHandler(this));
    }

    @Override
    public Map<String, AbstractImportHandler> getExecuteHandler() {
        return executeHandler;
    }

    @Override
    public Map<Integer, List<String>> getHandlerSequenceMap() {
        return handlerSequenceMap;
    }



}
