package com.hpplay.support;

import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

/**
 * What a plugin library (loaded by the SDK's PluginLoader, or built in) offers the SDK: options to
 * set and read, actions to perform, and a callback through which it reports back and asks questions.
 */
public interface ISupport {

    void setCallback(ICallback callback);

    Object setOption(OptionParameter parameter);

    Object getOption(OptionParameter parameter);

    Object performAction(ActionParameter parameter);
}
