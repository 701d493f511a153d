/*
 * Configuration class holding, under an alias, the calculation node URIs for the scheduler as an
 * MdStringArray; the accessors store and return the reference without checks.
 */
package elt.config.classes;

import elt.config.CiiConfigClass;
import elt.config.classes.meta.MdStringArray;

/**
 * Setup of the calculation scheduler: the URIs of the calculation nodes.
 */
public class CiiOldbSchedulerConfig extends CiiConfigClass {

    private MdStringArray calcNodes;

    /**
     * Leaves calcNodes null until setCalcNodes is called.
     */
    public CiiOldbSchedulerConfig() {
        super();
    }

    public CiiOldbSchedulerConfig(String alias, MdStringArray calcNodes) {
        super(alias);
        this.calcNodes = calcNodes;
    }

    public MdStringArray getCalcNodes() {
        return calcNodes;
    }

    public void setCalcNodes(MdStringArray calcNodes) {
        this.calcNodes = calcNodes;
    }
}
