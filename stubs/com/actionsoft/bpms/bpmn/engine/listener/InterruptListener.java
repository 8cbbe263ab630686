package com.actionsoft.bpms.bpmn.engine.listener;

import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;

/**
 * Stand-in for the BPM platform: a listener the platform runs before an action, such as a form
 * save. Returning false stops the action.
 */
public abstract class InterruptListener {
    public abstract String getDescription();

    public abstract boolean execute(ProcessExecutionContext param);
}
