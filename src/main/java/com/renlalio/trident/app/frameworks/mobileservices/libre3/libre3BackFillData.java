/*
 * One backfilled reading: its time, lifeCount, mg/dL value and dqFlag. The fields are private and
 * are set only by the constructor, and only getters are exposed.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

public class libre3BackFillData {
    private Date  readingTime;
    private int  lifeCount;
    private int  valueMgDl;
    private int  dqFlag;

    public libre3BackFillData(Date readingTime, int lifeCount, int valueMgDl, int dqFlag) {
        this.lifeCount = lifeCount;
        this.dqFlag = dqFlag;
        this.valueMgDl = valueMgDl;
        this.readingTime = readingTime;
    }

    public int getDqFlag() {
        return dqFlag;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public Date getReadingTime() {
        return readingTime;
    }

    public int getValueMgDl() {
        return valueMgDl;
    }
}
