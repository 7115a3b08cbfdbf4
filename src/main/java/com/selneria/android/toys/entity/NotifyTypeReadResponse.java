/*
 * Adds nothing to ProtocolResponse; only the code and message of the reply are used.
 */
package com.selneria.android.toys.entity;

public class NotifyTypeReadResponse extends ProtocolResponse {
}
