/*
 * Fixed ids for labor-relation status classes and file types. PROBATION and FILE_TYPE_EMP are both
 * 1010, but they belong to different fields, so never compare a value from one field with the
 * other constant.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 用工关系相关常量：用工关系状态分类 id（hbss_laborrelstatus.labrelstatuscls）与档案类型 id（filetype.erfiletypeassign）
 */
public final class LabRelConstants {

    /**
     * 用工关系状态分类：试用
     */
    public static final Long PROBATION = 1010L;

    /**
     * 用工关系状态分类：离职
     */
    public static final Long QUIT = 1030L;

    /**
     * 档案类型：员工档案
     */
    public static final Long FILE_TYPE_EMP = 1010L;

    /**
     * 档案类型：离职档案
     */
    public static final Long FILE_TYPE_QUIT = 1020L;

    private LabRelConstants() {
    }
}
