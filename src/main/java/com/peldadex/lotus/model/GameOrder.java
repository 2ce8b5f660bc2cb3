package com.peldadex.lotus.model;

public class GameOrder {
    /**
     * id
     */
    public Integer id;
    /**
     * (productId + packageName + purchaseToken)
     */
    public String orderId;
    /**
     * 包名
     */
    public String packageName;
    /**
     * 商品ID
     */
    public String productId;
    /**
     * 订单创建时间
     */
    public Long createTime;
    /**
     * 更新时间
     */
    public Long updateTime;
    /**
     * purchaseState 订单状态，0已支付，1已取消，2待确认（遇到挂起状态不要发货，检查延迟原因，
     * 可以先给用户展示待确认的UI，最终状态会发通知或者手动查询）
     */
    public Integer purchaseState;
    /**
     * 交易时间
     */
    public Long purchaseTime;
    /**
     * 自己私有的唯一识别码（订单独立标识符）
     */
    public String purchaseToken;
    /**
     * 是否确认消耗
     */
    public Boolean acknowledged;
}
