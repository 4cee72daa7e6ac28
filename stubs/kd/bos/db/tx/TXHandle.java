// Stand-in for the host platform: a transaction handle. It keeps a journal of the store writes made
// while it is the innermost open handle; closing it after markRollback()/setRollback(true) undoes them.
// A joining handle (TX.required) hands its journal to the handle it joined when it closes normally.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TXHandle implements AutoCloseable {

    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();

    private final List<Object[]> journal = new ArrayList<>();

    private final boolean joins;

    private final boolean records;

    private boolean rollback;

    TXHandle(boolean joins, boolean records) {
        this.joins = joins && !OPEN.isEmpty();
        this.records = records;
        synchronized (OPEN) {
            OPEN.push(this);
        }
    }

    /** Notes a write in the innermost open handle: the entity, the row id and the row as it was. */
    public static void record(String entity, Object id, DynamicObject before) {
        TXHandle top = OPEN.peek();
        if (top != null && top.records) {
            top.journal.add(new Object[] {entity, id, before});
        }
    }

    public void markRollback() {
        rollback = true;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    @Override
    public void close() {
        synchronized (OPEN) {
            if (!OPEN.remove(this)) {
                return;
            }
        }
        TXHandle outer = OPEN.peek();
        if (rollback) {
            for (int i = journal.size() - 1; i >= 0; i--) {
                Object[] write = journal.get(i);
                DataStore.restore((String) write[0], write[1], (DynamicObject) write[2]);
            }
            if (joins && outer != null) {
                outer.rollback = true;
            }
        } else if (joins && outer != null && outer.records) {
            outer.journal.addAll(journal);
        }
        journal.clear();
    }
}
