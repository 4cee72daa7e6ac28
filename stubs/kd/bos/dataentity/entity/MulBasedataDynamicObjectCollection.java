// Stand-in for the host platform: the value of a multi-reference field, a list of link rows that each
// hold the referenced row in "fbasedataid".
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
