package com.hpplay.support.option;

/**
 * An action code and its arguments, for ISupport.performAction.
 */
public class ActionParameter {
    public int action;
    public Object[] values;
}
