/*
 * Functional interface that takes three arguments and returns a result, the three-argument
 * counterpart of java.util.function.BiFunction.
 */
package kd.hr.hdm.business.domain.transfer.service;

/**
 * 三个参数的函数
 */
@FunctionalInterface
public interface HdmFunction<A, B, C, R> {

    R apply(A a, B b, C c);
}
