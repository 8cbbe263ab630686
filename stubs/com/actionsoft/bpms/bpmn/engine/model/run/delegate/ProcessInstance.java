package com.actionsoft.bpms.bpmn.engine.model.run.delegate;

/**
 * Stand-in for the BPM platform: a running process instance. The process engine itself is not
 * rebuilt; an instance is only its id.
 */
public class ProcessInstance {
    private final String id;

    public ProcessInstance(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
