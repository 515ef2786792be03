/*
 * Base type for a carrier that owns a list of rate plans keyed by string id and prices a call
 * through one of them. Subclass constructors register their fixed plans with addRatePlan. Their
 * calculateRateForNumber picks a plan with findRatePlanById and asks that plan for the rate. A
 * failed lookup is signalled by the unchecked RatePlanNotFoundException, which addRatePlan also
 * uses as its test for whether an id already exists.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a phone carrier, like Docomo or AU.
 */
abstract class Carrier {

    private static final String LOG_TAG = "Carrier";

    /**
     * Searched in insertion order, so findRatePlanById returns the first plan added under an id.
     */
    private List<RatePlan> ratePlans;
    private final String id;

    public Carrier(String id) {
        this.ratePlans = new LinkedList<RatePlan>();
        this.id = id;

        ManagedLog.d(LOG_TAG, "Carrier() id=" + id);
        ratePlans.clear();
    }

    protected void addRatePlan(RatePlan ratePlan) {
      
        // Starts as true and is cleared only when the lookup throws, so a duplicate id is logged
        // as a warning and the new plan is dropped instead of replacing the old one.
        boolean ratePlanExists = true;
        try {
            findRatePlanById(ratePlan.getId());
        } catch (RatePlanNotFoundException ex) {
            ratePlanExists = false;
            ManagedLog.d(LOG_TAG, "can't add rate plan" + ratePlan.getId() );
        }
        if (ratePlanExists) {
            ManagedLog.w(LOG_TAG, "A RatePlan with id " + ratePlan.getId() + " already exists for carrier " + id + "!");
        } else {
            ManagedLog.v(LOG_TAG, "Added RatePlan with id " + ratePlan.getId() + " to carrier " + id);
            ratePlans.add(ratePlan);
        }
    }

    /**
     * Linear scan comparing ids with equals; when nothing matches it throws
     * RatePlanNotFoundException and never returns null.
     */
    protected RatePlan findRatePlanById(String id) {
        ManagedLog.v(LOG_TAG, "Looking for RatePlan with id " + id + " in carrier " + this.id);
        for (RatePlan ratePlan : ratePlans) {
            ManagedLog.v(LOG_TAG, "Carrier " + this.id + " has a RatePlan with id " + ratePlan.getId());
            if (ratePlan.getId().equals(id)) {
                ManagedLog.v(LOG_TAG, "RatePlan with id " + id + " found in carrier " + this.id);
                return ratePlan;
            }
        }
        String errorMessage = "RatePlan with id " + id + " not found in carrier " + this.id;
        ManagedLog.v(LOG_TAG, errorMessage);
        throw new RatePlanNotFoundException(errorMessage);
    }

    public abstract float calculateRateForNumber(String phoneNumber, long durationInSeconds);
}
