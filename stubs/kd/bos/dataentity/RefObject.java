// Stand-in for the host platform: a holder that a call fills in (OperateOption.tryGetVariableValue).
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
