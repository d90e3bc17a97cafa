/*
 * Pairs a name with a count in public fields; YbFund and YbUser hold lists of these.
 */
package com.dormezo.reader.bean;

/**
 * @Description:道具实体类
 */
public class YbDaoju {
    /**
     * Plain record. Setters store values unchecked, so djname may be null.
     */
    public String djname;
    /**
     * djnumber starts at 0 and accepts any int.
     */
    public int djnumber;


    public String getDjname() {
        return djname;
    }

    public void setDjname(String djname) {
        this.djname = djname;
    }

    public int getDjnumber() {
        return djnumber;
    }

    public void setDjnumber(int djnumber) {
        this.djnumber = djnumber;
    }
}
