/*
 * Declares an interface for batch part-time bill services that has no members of its own.
 */
package kd.hr.hdm.business.domain.parttime.service;

public interface IBatchParttimeBillService {
}
