// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. The control state of one evaluation: break, continue and the returned value.
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.value.MoValue;

public class MoScope {
    private boolean breakFlag;
    private boolean continueFlag;
    private MoValue returnValue;

    public boolean isBreak() {
        return breakFlag;
    }

    public void setBreak(boolean value) {
        breakFlag = value;
    }

    public boolean isContinue() {
        return continueFlag;
    }

    public void setContinue(boolean value) {
        continueFlag = value;
    }

    public MoValue getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(MoValue value) {
        returnValue = value;
    }
}
