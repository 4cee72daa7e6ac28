// Stand-in for the host platform: the event before entry rows are imported (no member is used).
package kd.bos.entity.datamodel.events;

public class BeforeImportEntryEventArgs {
}
