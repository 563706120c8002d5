/*
 * Models a tableswitch instruction (opcode 170) that covers keys low to high, with a default
 * target and one target per key. Writing resolves every JumpTarget to its entry and emits the
 * switch through the visitor, then runs afterWrite.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableSwitch extends Instruction {
    public int   low;
    public int   high;
    public JumpTarget defaultTarget;
    public List targets;

    public TableSwitch(int low, int high, JumpTarget defaultTarget, JumpTarget... targets) {
        super(170);
        this.low = low;
        this.high = high;
        this.defaultTarget = defaultTarget;
        this.targets = new ArrayList();
        // Passing an explicit null array leaves the target list empty instead of failing.
        if (targets != null) {
            this.targets.addAll(Arrays.asList(targets));
        }
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public void write(AnnotationVisitorBase method) {
        // Entries keep the list order, so entry i is the jump for key low + i.
        ExceptionEntry[] labels = new ExceptionEntry[targets.size()];
        for (int i = 0; i < labels.length; ++i) {
            JumpTarget label = (JumpTarget) targets.get(i);
            labels[i] = label.getEntry();
        }
        method.visitTableSwitch(low, high, defaultTarget.getEntry(), labels);
        afterWrite(method);
    }

}
