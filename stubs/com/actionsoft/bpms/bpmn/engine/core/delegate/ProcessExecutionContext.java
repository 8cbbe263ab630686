package com.actionsoft.bpms.bpmn.engine.core.delegate;

import com.actionsoft.bpms.server.UserContext;

import java.util.Map;

/**
 * Stand-in for the BPM platform: the context the platform hands to a listener, holding the user and
 * the event's parameters by name.
 */
public class ProcessExecutionContext {
    private final UserContext userContext;
    private final Map<String, Object> parameters;

    public ProcessExecutionContext(UserContext userContext, Map<String, Object> parameters) {
        this.userContext = userContext;
        this.parameters = parameters;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }
}
