/*
 * Grows a cobalt cave plot: floors get the ground state, then up to two arched log bridges with a
 * webbing crown are tried between nearby ground points and draped with hanging growth, and then
 * scattered floor plants are added.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

public final class CobaltHollowFeature extends EcologyCaveFeature {
    public CobaltHollowFeature(){super("cobalt_hollow");}

    @Override protected class_2680 ground(EcologyCaveFeature.Plot plot, class_2338 floor){return ru("cobalt_nylium",class_2246.field_22113).method_9564();}

    @Override protected void decorate(EcologyCaveFeature.Plot plot){
        class_2680 log=ru("cobalt_log",class_2246.field_22111).method_9564();
        class_2680 web=leaves("cobalt_webbing",class_2246.field_22115);
        int bridges=0,tries=0;
        for(class_2338 floor:plot.candidates()){
            // At most 32 candidates are tried and at most two bridges built; a small floor is used
            // only while no bridge exists yet.
            if(++tries>32||bridges>=2)break;
            boolean small=plot.small(floor);
            if(small&&bridges>=1)continue;
            class_2350 direction=CARDINAL[plot.random.method_43048(4)];
            int span=small?4:6+plot.random.method_43048(3);
            int crest=small?6:8+plot.random.method_43048(3);
            class_2338 other=plot.groundNear(floor.method_10079(direction,span),2);
            if(other==null)continue;
            EcologyCaveFeature.Plan arch=new EcologyCaveFeature.Plan();class_2338 previous=floor.method_10084();
            // Arc the bridge over the gap while following the height difference between the two ends.
            for(int i=0;i<=span;i++){
                // Sine arch plus a linear share of the height difference. With span 6, crest 8 and
                // the far end 2 higher, i=3 gives 9 and i=6 gives 2.
                int y=(int)Math.round(Math.sin(Math.PI*i/span)*crest+(double)(other.method_10264()-floor.method_10264())*i/span);
                class_2338 current=floor.method_10086(1+y).method_10079(direction,i);
                arch.line(previous,current,log);previous=current;
            }
            int rise=(other.method_10264()-floor.method_10264())/2;
            // The crown sits at mid-span, raised by half the height difference, matching the
            // arch's midpoint share.
            class_2338 crown=floor.method_10086(crest+1+rise).method_10079(direction,span/2);
            arch.crown(crown.method_10084(),small?2:3,2,small?2:3,web);
            // Hanging growth is draped only after the bridge is committed.
            if(plot.commit(arch,3)){
                bridges++;plot.drape(arch,"hanging_earlight","hanging_earlight_plant",4,small?2:4);
            }
        }
        for(class_2338 floor:plot.floors){
            // A floor gets a plant with chance 1/3, or 1/5 on small floors; of those, 1 in 6 is
            // tall earlight, 2 in 6 earlight and 3 in 6 roots.
            if(plot.random.method_43048(plot.small(floor)?5:3)!=0)continue;
            int pick=plot.random.method_43048(6);
            plot.plant(floor,(pick==0?ru("tall_cobalt_earlight",class_2246.field_22116)
                    :pick<3?ru("cobalt_earlight",class_2246.field_22116)
                    :ru("cobalt_roots",class_2246.field_22116)).method_9564());
        }
    }
}
