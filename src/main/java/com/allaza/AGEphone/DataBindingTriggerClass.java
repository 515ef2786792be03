/*
 * An empty class with no members that performs no work.
 */
package com.allaza.AGEphone;

public class DataBindingTriggerClass {
}
