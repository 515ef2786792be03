/*
 * Defines a match test on a value and two implementations usable as filters. SimpleConditions
 * matches when the value equals one of a stored set, and an empty set matches everything.
 * RangeConditions holds inclusive lower and upper bounds and matches only when all of them are
 * satisfied.
 */
package com.allaza.AGEphone.Helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface Conditions<T>
{
    public boolean isMatch(T value);

    
    public static class SimpleConditions<T> implements Conditions<T>
    {
        Set<T> conditionValues = new HashSet<T>();
        
        public SimpleConditions(T value)
        {
            set(value);
        }

        public SimpleConditions(T... values)
        {
            set(values);
        }
        
        public void set(T value)
        {
            conditionValues.clear();
            
            // A null value leaves the set empty, so the condition then matches everything.
            if (value != null)
            {
                conditionValues.add(value);
            }
        }
        
        public void set(T... values)
        {
            conditionValues.clear();
            
            // A null or empty array also means match everything; duplicate values collapse in the
            // set.
            if ((values != null) && (values.length > 0))
            {
                conditionValues.addAll(Arrays.asList(values));
            }
        }

        public void clear()
        {
            conditionValues.clear();
        }
        
        public boolean isMatch(T value)
        {
            // No stored values means no restriction.
            if (conditionValues.isEmpty())
            {
                return true;
            }
            else
            {
                return conditionValues.contains(value);
            }
        }
    }


    public static class RangeConditions<T extends Comparable<T>> implements Conditions<T>
    {
        Set<T> conditionGreaterValues = new HashSet<T>();
        Set<T> conditionLessValues = new HashSet<T>();
        
        public void clear()
        {
            conditionGreaterValues.clear();
            conditionLessValues.clear();
        }
        
        /**
         * Inclusive lower bound: isMatch fails when this value compares above the tested one.
         */
        public void addGreaterCondition(T value)
        {
            conditionGreaterValues.add(value);
        }
        
        /**
         * Inclusive upper bound: isMatch fails when this value compares below the tested one.
         */
        public void addLessCondition(T value)
        {
            conditionLessValues.add(value);
        }

        public boolean isMatch(T value)
        {
            // Every bound must hold, and with none everything matches. Example: greater 5 and less
            // 10 accept 5, 7 and 10 but reject 4 and 11.
            boolean result = true;

            for (T condition : conditionGreaterValues)
            {
                if (condition.compareTo(value) > 0)
                {
                    result = false;
                }            
            }

            for (T condition : conditionLessValues)
            {
                if (condition.compareTo(value) < 0)
                {
                    result = false;
                }            
            }
            
            return result;
        }
    }

}
