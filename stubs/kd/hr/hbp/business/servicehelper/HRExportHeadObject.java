// Stand-in for the host platform: one column header of an export (field key and title).
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private final String key;

    private final String title;

    public HRExportHeadObject(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
