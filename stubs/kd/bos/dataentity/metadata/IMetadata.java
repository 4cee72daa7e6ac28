// Stand-in for the host platform: named metadata.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
