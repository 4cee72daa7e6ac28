/*
 * Registers the ten handlers that turn base-data numbers in transfer import rows into ids, and
 * tells the inherited number-to-id logic in which groups to run them. executeHandler belongs to
 * each instance, and every handler is built with a reference to this object. handlerSequenceMap
 * and its two lists are static and shared by all instances. Each name in the sequence lists is a
 * key in executeHandler: eight in group 0 and two in group 1, covering all ten.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.EvaluationJobImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.EvaluationJobRelativeScmInfoHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.JobGradeImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.JobGradeScmImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.JobImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.JobLevelImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.JobLevelScmImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.OrgImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.PositionImportHandler;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.StpositionImportHandler;

/**
 * 转岗批量，基础资料数据正向缓存
 */
public class TransferEntryImportNumberToIdBO extends EntryImportNumberToIdBO {

    private static final Log LOGGER = LogFactory.getLog(TransferEntryImportNumberToIdBO.class);
    /**
     * 定义基础资料执行器
     */
    private Map<String, AbstractImportHandler> executeHandler = new HashMap<>();

    /**
     * Key 0 or 1 gives the run group, and each value lists handler names that are keys of
     * executeHandler.
     */
    private static final Map<Integer, List<String>> handlerSequenceMap = new HashMap<>(8);
    // 无依赖关系的底层基础资料
    private static final List<String> firstHandler = new LinkedList<>();
    // 有依赖关系的基础资料
    private static final List<String> secondHandler = new LinkedList<>();

    static {
        firstHandler.add("OrgImportHandler");// 不依赖人员数据和变动基础数据，但是查询所属公司要依赖这个
        firstHandler.add("PositionImportHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("StpositionImportHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("JobImportHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("EvaluationJobImportHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("EvaluationJobRelativeScmInfoHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("JobGradeScmImportHandler");//不依赖人员数据和变动基础数据
        firstHandler.add("JobLevelScmImportHandler"); //不依赖人员数据和变动基础数据

        // The level and grade handlers sit in the later group, after the level and grade scheme
        // handlers of group 0.
        secondHandler.add("JobLevelImportHandler");
        secondHandler.add("JobGradeImportHandler");

        // 0 为第一次，1为第二次
        handlerSequenceMap.put(0, firstHandler);
        handlerSequenceMap.put(1, secondHandler);
    }

    /**
     * Fresh handlers are built for every instance, so a new object per import keeps one batch's
     * lookups apart from another's.
     */
    public TransferEntryImportNumberToIdBO() {
        //筛选出需要查询的handler
        executeHandler.put("EvaluationJobImportHandler", new EvaluationJobImportHandler(this));
        executeHandler.put("EvaluationJobRelativeScmInfoHandler", new EvaluationJobRelativeScmInfoHandler(this));
        executeHandler.put("JobGradeScmImportHandler", new JobGradeScmImportHandler(this));
        executeHandler.put("JobImportHandler", new JobImportHandler(this));
        executeHandler.put("JobLevelScmImportHandler", new JobLevelScmImportHandler(this));
        // The data builder fetches this entry by name to read the org ids it needs for its company
        // and charger lookups.
        executeHandler.put("OrgImportHandler", new OrgImportHandler(this));
        executeHandler.put("PositionImportHandler", new PositionImportHandler(this));
        executeHandler.put("StpositionImportHandler", new StpositionImportHandler(this));
        executeHandler.put("JobLevelImportHandler", new JobLevelImportHandler(this));
        executeHandler.put("JobGradeImportHandler", new JobGradeImportHandler(this));
    }

    @Override
    public Map<String, AbstractImportHandler> getExecuteHandler() {
        // Returns the live map, so callers get the same handler objects this instance built.
        return executeHandler;
    }

    @Override
    public Map<Integer, List<String>> getHandlerSequenceMap() {
        return handlerSequenceMap;
    }
}
