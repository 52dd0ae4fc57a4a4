// Stand-in for the live SDK's live-shop product (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPLiveProductModel {
    public String id;
    public String name;
    public String buyUrl;
    public String imgUrl;
    public double price;
    public double discountPrice;
    public boolean isDiscountPriceHide;
    public boolean isOnShelf = true;
}
