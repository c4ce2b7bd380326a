// Stand-in for Vivecraft's VRPose (head and hands at one moment): only the members this mod calls.
package org.vivecraft.api.data;

import net.minecraft.class_1268;

public final class VRPose {
    private final VRBodyPartData head;
    private final VRBodyPartData mainHand;
    private final VRBodyPartData offHand;
    private final boolean seated;
    private final boolean leftHanded;

    public VRPose(VRBodyPartData head, VRBodyPartData mainHand, VRBodyPartData offHand, boolean seated, boolean leftHanded) {
        this.head = head;
        this.mainHand = mainHand;
        this.offHand = offHand;
        this.seated = seated;
        this.leftHanded = leftHanded;
    }

    public VRBodyPartData getHead() {
        return head;
    }

    public VRBodyPartData getMainHand() {
        return mainHand;
    }

    public VRBodyPartData getOffHand() {
        return offHand;
    }

    public VRBodyPartData getHand(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public VRBodyPartData getBodyPartData(VRBodyPart part) {
        switch (part) {
            case MAIN_HAND: return mainHand;
            case OFF_HAND: return offHand;
            default: return head;
        }
    }

    public boolean isSeated() {
        return seated;
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }
}
