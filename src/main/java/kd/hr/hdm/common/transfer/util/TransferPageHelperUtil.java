/*
 * Holds the comma-separated field lists used to load transfer bills, written without spaces. A
 * dotted entry such as person.name reads a field of the referenced object. QUERYFIELD is also the
 * default list in DyTransferUtil.getPropMap, so a field added here also appears in those maps.
 * BATCHQUERYFIELD lists header fields followed by entry-row fields, each with the entryentity.
 * prefix.
 */
package kd.hr.hdm.common.transfer.util;

/**
 * 调动单查询字段
 */
public final class TransferPageHelperUtil {

    /**
     * 调动单字段
     */
    public static final String QUERYFIELD = "id,billno,billstatus,auditstatus,transferstatus,transfereffectstatus,transferinstatus,"
            + "transferoutstatus,workflowflag,transferstage,originator,person,person.name,person.number,bemployee,bdepemp,bcmp,"
            + "ermanfile,ermanfile.org,affaction,confirmperson,org,bmainorg,ahrbu,bcompany,borg,bposition,bstposition,bjob,"
            + "acompany,aorg,aposition,astposition,ajob,arealitycompany,arealityorg,arealityposition,arealitystposition,"
            + "arealityjob,postpattern,laborreltype,transferdate,plandate,realitydate,terminationreason,terminationdesc,"
            + "terminationperson,terminationtime,mid";

    /**
     * 批量调动单表头字段及分录字段
     */
    public static final String BATCHQUERYFIELD = "id,billno,billstatus,auditstatus,issubmit,entryentity.id,"
            + "entryentity.entrybillstatus,entryentity.entryauditstatus,entryentity.transferstatus,"
            + "entryentity.transfereffectstatus,entryentity.transferinstatus,entryentity.transferoutstatus,"
            + "entryentity.person,entryentity.bdepemp,entryentity.borg,entryentity.bposition,entryentity.bjob,"
            + "entryentity.arealityorg,entryentity.arealityposition,entryentity.arealityjob,entryentity.laborreltype,"
            + "entryentity.realitydate,entryentity.terminationreason,entryentity.terminationdesc,"
            + "entryentity.terminationperson,entryentity.terminationtime";

    private TransferPageHelperUtil() {
    }
}
