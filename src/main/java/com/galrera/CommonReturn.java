/*
 * Plain holder pairing an action name with an untyped data payload.
 */
package com.galrera;

public class CommonReturn {
    public String action;
    public Object data;
}
