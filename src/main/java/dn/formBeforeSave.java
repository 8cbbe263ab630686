/*
 * Before a form is saved, hands the process context to recordFormChanges.execute to log field
 * changes, then always returns true.
 */
package dn;

import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.listener.InterruptListener;

public class formBeforeSave extends InterruptListener {

    @Override
    public String getDescription() {
        return "表单保存前事件，记录日志";
    }

    @Override
    public boolean execute(ProcessExecutionContext param) {
        recordFormChanges.execute(param);


        return true;
    }
}
