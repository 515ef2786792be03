/*
 * Holds one tariff as a billing interval in seconds plus a yen cost per interval, and turns a call
 * duration into a charge by counting started intervals and truncating the total to one decimal.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

public class RatePlan {
    private static final String LOG_TAG = "RatePlan";
    private static final float DEFAULT_RATE = 0;
    private final String id;
    private final int rateInterval; // number of seconds to calculate the rate
    private final float costPerUnit; // cost [yen] per unit of rateInterval seconds

    /**
     * A zero interval is only reported in the debug log with a stack trace; the plan is still
     * built with it.
     */
    RatePlan(String id, int rateInterval, float costPerUnit){
        if(rateInterval==0){
            try {
                throw new Exception();
            } catch (Exception e) {
                ManagedLog.d(LOG_TAG, "RatePlan: " + e);
                e.printStackTrace();
            }
        }
        this.id = id;
        this.rateInterval = rateInterval;
        this.costPerUnit = costPerUnit;
    }

    public String getId() {
        return id;
    }

    public float calculateRate(long callTimeInSeconds){
        float rate = DEFAULT_RATE;

        ManagedLog.v(LOG_TAG, "id: "+id+" callTimeInSeconds: "+callTimeInSeconds+"rateInterval:"+rateInterval);
        ManagedLog.v(LOG_TAG, "units=(" + callTimeInSeconds + "/" + rateInterval+")");

        long units;
        // A zero-second call is still charged one unit.
        if(callTimeInSeconds == 0){
            ManagedLog.d(LOG_TAG, "callTimeInSeconds == 0");
            units = 1;
        }
        else if(callTimeInSeconds % rateInterval == 0){
            units = (long) Math.floor(callTimeInSeconds/rateInterval);
        }
        else{
            // Integer division drops the remainder, and adding 0.5 before rounding adds the
            // started unit: 95 s at 30 s gives 3, then round(3.5) is 4.
            units = Math.round((callTimeInSeconds/rateInterval)+0.5);
        }

        // Truncates rather than rounds to one decimal: 3 units at 2.25 yen is 6.75, times 10 is
        // 67.5, floored to 67, giving 6.7.
        rate = ((float) (Math.floor(units * costPerUnit * 10) / 10 ));

        ManagedLog.d(LOG_TAG, "units:" + units );
        ManagedLog.d(LOG_TAG, "cost per unit: " + costPerUnit);
        ManagedLog.d(LOG_TAG, "calculateRate: " + rate);

        return rate;
    }
}
