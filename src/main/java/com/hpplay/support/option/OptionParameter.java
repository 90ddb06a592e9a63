package com.hpplay.support.option;

/**
 * An option code and its values, for ISupport.setOption and getOption.
 */
public class OptionParameter {
    public int option;
    public Object[] values;
}
