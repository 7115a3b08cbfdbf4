/*
 * Holds one purchasable product from the product list. VipListFragment shows vipDesc and
 * vipPriceStr on screen and passes vipPrice, vipGuid, vipDesc and partnerProductId to the payment
 * dialog, so the string price is only for display.
 */
package com.selneria.android.toys.entity;

/**
 * 一个可购买的产品：价格、显示价格、产品号、说明
 */
public class VipListItem {
    private String vipGuid;
    private double vipPrice;
    private String vipPriceStr;
    private String vipDesc;
    private String partnerProductId;

    public String getVipGuid() {
        return vipGuid;
    }

    public double getVipPrice() {
        return vipPrice;
    }

    public String getVipPriceStr() {
        return vipPriceStr;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public String getPartnerProductId() {
        return partnerProductId;
    }
}
