// Stand-in for the host platform: opens transaction handles over the in-memory store.
package kd.bos.db.tx;

public class TX {

    /** Joins the open transaction, or starts one. */
    public static TXHandle required() {
        return new TXHandle(true, true);
    }

    /** Starts a transaction of its own. */
    public static TXHandle requiresNew() {
        return new TXHandle(false, true);
    }

    /** Runs outside any transaction: nothing is undone. */
    public static TXHandle notSupported() {
        return new TXHandle(false, false);
    }
}
