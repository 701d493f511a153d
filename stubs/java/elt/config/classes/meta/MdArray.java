/*
 * Stand-in for the CII configuration library's metadata holding a list (outside code that cannot be
 * had here). Instances come from the configuration store.
 */
package elt.config.classes.meta;

import java.util.List;

public class MdArray<T> extends MdBase<List<T>> {
}
