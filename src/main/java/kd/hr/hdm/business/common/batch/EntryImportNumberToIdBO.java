/*
 * Runs registered AbstractImportHandlers over a batch in numbered rounds. A subclass maps handler
 * keys to handlers and round numbers to lists of keys. In each round, every handler in that round
 * first caches numbers row by row, then loads ids once for the whole list, then writes ids row by
 * row. A handler in a later round can therefore use ids written in an earlier round.
 */
package kd.hr.hdm.business.common.batch;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class EntryImportNumberToIdBO {

    private static final Log LOGGER = LogFactory.getLog(EntryImportNumberToIdBO.class);

    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> number2Id(){
        return entryImportWrappers -> {
            Map<Integer, List<String>> handlerSequenceMap = getHandlerSequenceMap();
            Map<String, AbstractImportHandler> executeHandler = getExecuteHandler();

            // Rounds run from 0 to size-1, so round numbers must be consecutive from 0. Keys
            // {0,1,3} give size 3, which runs rounds 0, 1 and 2, and round 3 never runs.
            for (int i=0;i<handlerSequenceMap.size();i++) {
                int tempIndex=i;
                entryImportWrappers.forEach(entryImportWrapper -> handlerSequenceMap.forEach((sequence, handler) -> {
                    if (sequence == tempIndex){
                        handler.forEach(temp ->{
                            // A key listed in a round but missing from getExecuteHandler yields
                            // null here, and calling it throws NullPointerException.
                            AbstractImportHandler abstractImportHandler = executeHandler.get(temp);
                            abstractImportHandler.cacheNumnbers(entryImportWrapper);
                        });
                    }
                }));

                handlerSequenceMap.forEach((sequence, handler) -> {
                    if (sequence == tempIndex){
                        handler.forEach(temp ->{
                            AbstractImportHandler abstractImportHandler = executeHandler.get(temp);
                            // Runs once per handler per round over the full list; its return value
                            // is not used.
                            abstractImportHandler.listAllIdByNumber().apply(entryImportWrappers);
                        });
                    }
                });

                entryImportWrappers.forEach(entryImportWrapper -> handlerSequenceMap.forEach((sequence, handler) -> {
                    if (sequence == tempIndex){
                        handler.forEach(temp ->{
                            AbstractImportHandler abstractImportHandler = executeHandler.get(temp);
                            abstractImportHandler.number2Id(entryImportWrapper);
                        });
                    }
                }));
            }
            return entryImportWrappers;
        };
    }


    public abstract Map<String,AbstractImportHandler> getExecuteHandler();

    public abstract Map<Integer,List<String>> getHandlerSequenceMap();
}
