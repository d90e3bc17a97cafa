/*
 * Holds one consumption entry as public fields, with getter and setter pairs that read and write
 * them directly and add no checks or derived values. Here orderId is an int, while YbOrder and
 * YbOderDetail keep theirs as a String.
 */
package com.dormezo.reader.bean;

/**
 * @Description:充值记录实体类
 */
public class YbConsume {
    /**
     * Plain record with public fields. Setters store values unchecked, so strings may be null and
     * coin or orderId may hold any int, negative included.
     */
    public String description;     //描述
    public String exchangeTime;    //交易时间
    public int coin;                 //充值
    public int orderId;            //序列号

    /**
     * daoju has no inline label. Like the other strings it may be null, and nothing here keeps it
     * in step with description.
     */
    public String daoju;


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getDaoju() {
        return daoju;
    }

    public void setDaoju(String daoju) {
        this.daoju = daoju;
    }
}
