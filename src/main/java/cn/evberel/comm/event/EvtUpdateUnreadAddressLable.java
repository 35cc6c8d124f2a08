/*
 * Has no fields or methods, so an instance conveys nothing beyond its type.
 */
package cn.evberel.comm.event;

public class EvtUpdateUnreadAddressLable {
}
