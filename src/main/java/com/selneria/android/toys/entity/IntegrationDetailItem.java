/*
 * One points record with its time as text, the operation name and the point amount as a whole
 * number.
 */
package com.selneria.android.toys.entity;

/**
 * 一条积分记录
 */
public class IntegrationDetailItem {
    private String operationTime;
    private int integration;
    private String operationName;

    public String getOperationTime() {
        return operationTime;
    }

    public int getIntegration() {
        return integration;
    }

    public String getOperationName() {
        return operationName;
    }
}
