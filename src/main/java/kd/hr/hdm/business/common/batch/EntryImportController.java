/*
 * Runs a batch import. Each JSON row is wrapped with a fresh ValidateContext and the
 * evaluation-job setting. Then pre-init validation runs, data is built only for rows that have no
 * results yet, and post-init validation follows. Lists of up to 499 rows run on the caller's
 * thread. Larger lists are cut into 499-row slices that run on a shared four-thread pool while the
 * caller waits on a latch. Subclasses supply the validate service and data builder. The wrappers
 * come back in input order, and each row's outcome is read from its ValidateContext.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

public abstract class EntryImportController {

    private static final Log LOGGER = LogFactory.getLog(EntryImportController.class);

    /**
     * The pool is static, so every controller instance and call shares it, and at most four slices
     * run at the same time.
     */
    private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("BatchImportServiceImplThreadPool", 4);
    /**
     * 499 rows still run inline; 500 or more go to the pool.
     */
    private static final int MAX_INVOKE_NUM = 499;
    public static final AtomicInteger I = new AtomicInteger();


    /**
     * Returns the wrappers created here, so the caller reads each row's outcome from its
     * ValidateContext, not from a return flag.
     */
    public List<EntryImportWrapper> importEntry(List<JSONObject> sourceImportData) {

        List<EntryImportWrapper> entryImportWrappers = genEntryImportWrapper(sourceImportData);
        // On an error every wrapper gets the "importEntry" result, so no row looks as if it passed.
        try {
            // 业务处理
            executeEntryImportLogic(entryImportWrappers);
        } catch (Exception exception) {
            LOGGER.error("EntryImportController importEntry error:",exception);
            setImportError(entryImportWrappers, exception);
        }
        return entryImportWrappers;
    }


    private List<EntryImportWrapper> genEntryImportWrapper(List<JSONObject> sourceImportData) {
        // The setting is read once per call and copied onto every wrapper, so all rows in one
        // import see the same value.
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
        return sourceImportData.stream()
                .map(temp-> new EntryImportWrapper(temp,new ValidateContext()).setEvaluationJobIsCtr(evaluationJobIsCtr)
                ).collect(Collectors.toList());
    }


    private void executeEntryImportLogic(List<EntryImportWrapper> importWrappers) {
        if (importWrappers.size() > MAX_INVOKE_NUM){
            executeMoreThanMaxInvokeNum(importWrappers);
        }else {
            executeLessEqualsMaxInvokeNum(importWrappers);
        }
    }

    //大于499 条，分批并行处理
    private void executeMoreThanMaxInvokeNum(List<EntryImportWrapper> importWrappers) {

        // The copy holds the same wrapper objects, so changes a worker makes through its slice are
        // visible in the list that importEntry returns.
        CopyOnWriteArrayList<EntryImportWrapper> copyOnWriteArrayList = new CopyOnWriteArrayList<>(importWrappers);
        int countDownSize = getCountDownSize(importWrappers);
        CountDownLatch countDownLatch = new CountDownLatch(countDownSize);
        try {
            int size = importWrappers.size();
            for (int i=0; i<countDownSize ; i++ ){
                // Worked example for 1200 rows: there are 3 slices, [0,499) and [499,998), and
                // then 998+499=1497 exceeds 1200, so the last slice is [998,1200) and the loop
                // breaks. For 998 rows the second slice is [499,998) and the loop ends normally.
                if ((i * MAX_INVOKE_NUM + MAX_INVOKE_NUM) > size){
                    List<EntryImportWrapper> list = copyOnWriteArrayList.subList(i * MAX_INVOKE_NUM, size);
                    THREADPOOL.execute(new Worker( list, countDownLatch));
                    break;
                }
                List<EntryImportWrapper> list = copyOnWriteArrayList.subList(i * MAX_INVOKE_NUM, i * MAX_INVOKE_NUM + MAX_INVOKE_NUM);
                THREADPOOL.execute(new Worker(list, countDownLatch));
            }
            // Each Worker counts down in its finally block, so a slice that throws still releases
            // this wait.
            countDownLatch.await();
        } catch (InterruptedException e) {
            LOGGER.error("executeMoreThanMaxInvokeNum error",e);
        }
    }

    //小于500 条
    private void executeLessEqualsMaxInvokeNum(List<EntryImportWrapper> entryImportWrappers) {

        CopyOnWriteArrayList<EntryImportWrapper> importWrappers = new CopyOnWriteArrayList<>(entryImportWrappers);

        LOGGER.info("start beforeDataInitValidate");
        getEntryImportValidateService().beforeDataInitValidate().test(importWrappers);
        LOGGER.info("end beforeDataInitValidate");

        CopyOnWriteArrayList<EntryImportWrapper> previousPassed = new CopyOnWriteArrayList<>();
        importWrappers.forEach(temp->{
            // A row counts as passed only if beforeDataInitValidate recorded nothing for it. The
            // predicates' boolean results are ignored, so only results written to the context
            // steer the flow.
            if (temp.getValidateContext().getValidateResult().size() < 1){
                previousPassed.add(temp);
            }
        });

        LOGGER.info("start EntryImportDataBuilder");
        getEntryImportDataBuilder().build(previousPassed);
        LOGGER.info("end EntryImportDataBuilder");

        LOGGER.info("start afterDataInitValidate");
        getEntryImportValidateService().afterDataInitValidate().test(previousPassed);
        LOGGER.info("end afterDataInitValidate ");
    }

    /**
     * Returns the slice count, rounding up. 1000 rows give 1000/499=2 with remainder 2, so 3
     * slices; 998 rows divide exactly into 2. The i==0 branch is not reached from
     * executeMoreThanMaxInvokeNum, which needs more than 499 rows.
     */
    private int getCountDownSize(List<EntryImportWrapper> importWrappers) {
        int i = importWrappers.size() / MAX_INVOKE_NUM;
        int result;
        if (i == 0){
            result = 1;
        }else if (importWrappers.size() % MAX_INVOKE_NUM != 0){
            result = i + 1;
        }else {
            result = i;
        }
        return result;
    }

    private static void setImportError(List<EntryImportWrapper> importWrappers, Exception exception) {
        // Fills the localized template with the exception's message and stores it under
        // "importEntry" on each wrapper in the given list, which for a Worker is only its own
        // slice.
        String message = MessageFormat.format(ResManager.loadKDString("导入数据处理失败：{0}", "EntryImportController_0", "hr-hdm-business", new Object[0]), exception.getMessage());
        importWrappers.forEach(temp -> temp.getValidateContext().setResult("importEntry", message));
    }

    protected abstract EntryImportValidateService getEntryImportValidateService();

    protected abstract EntryImportDataBuilder getEntryImportDataBuilder();


    /**
     * An inner class, so it can call the enclosing controller's abstract getters. One Worker
     * handles one slice.
     */
    class Worker implements Runnable {

        List<EntryImportWrapper> datas;
        CountDownLatch countDownLatch;

        public Worker(List<EntryImportWrapper> datas,  CountDownLatch countDownLatch) {
            this.datas = datas;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            try {
                LOGGER.info("batch start beforeDataInitValidate");
                getEntryImportValidateService().beforeDataInitValidate().test(datas);
                LOGGER.info("batch end beforeDataInitValidate");

                CopyOnWriteArrayList<EntryImportWrapper> previousPassed = new CopyOnWriteArrayList<>();
                datas.forEach(temp->{
                    if (temp.getValidateContext().getValidateResult().size() < 1){
                        previousPassed.add(temp);
                    }
                });

                LOGGER.info("batch start EntryImportDataBuilder");
                getEntryImportDataBuilder().build(previousPassed);
                LOGGER.info("batch end EntryImportDataBuilder");

                LOGGER.info("batch start afterDataInitValidate");
                getEntryImportValidateService().afterDataInitValidate().test(previousPassed);
                LOGGER.info("batch end afterDataInitValidate ");
            } catch (Exception e) {
                LOGGER.error("EntryImportController Worker run error",e);
                // A failure marks only this slice's rows; the other slices keep running.
                setImportError(datas, e);
            } finally {
                countDownLatch.countDown();
            }
        }
    }

}
