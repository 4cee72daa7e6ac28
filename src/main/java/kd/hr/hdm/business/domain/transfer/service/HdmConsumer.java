/*
 * Functional interface that takes three arguments and returns nothing, for cases where
 * java.util.function only offers two-argument consumers.
 */
package kd.hr.hdm.business.domain.transfer.service;

/**
 * 三个参数的消费函数
 */
@FunctionalInterface
public interface HdmConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
