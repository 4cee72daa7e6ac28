// Stand-in for the host platform: names the database a statement runs on (one in-memory store here).
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
