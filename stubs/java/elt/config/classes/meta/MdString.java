/*
 * Stand-in for the CII configuration library's metadata holding a string (outside code that cannot be
 * had here). Instances come from the configuration store.
 */
package elt.config.classes.meta;

public class MdString extends MdBase<String> {
}
