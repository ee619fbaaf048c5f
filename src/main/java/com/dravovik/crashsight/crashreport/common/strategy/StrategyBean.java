/*
 * Both switches start on, so the handlers run until a received strategy turns them off.
 */
package com.dravovik.crashsight.crashreport.common.strategy;

/** The server's switches for the crash handlers. */
public class StrategyBean {
    public boolean crashEnabled = true;
    public boolean anrEnabled = true;
}
