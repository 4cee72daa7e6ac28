// Stand-in for the host platform: thrown for a property path the entity does not have.
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {

    public ORMDesignException(String message) {
        super(message);
    }
}
