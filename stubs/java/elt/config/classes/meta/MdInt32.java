/*
 * Stand-in for the CII configuration library's metadata holding a 32-bit integer (outside code that cannot be
 * had here). Instances come from the configuration store.
 */
package elt.config.classes.meta;

public class MdInt32 extends MdBase<Integer> {
}
