/*
 * Stand-in for the CII configuration library's metadata holding a list of strings (outside code that cannot be
 * had here). Instances come from the configuration store.
 */
package elt.config.classes.meta;

public class MdStringArray extends MdArray<String> {
}
