// Stand-in for the host platform: an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType extends IMetadata {
}
