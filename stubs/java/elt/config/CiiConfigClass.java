/*
 * Stand-in for the CII configuration library's base of stored configuration classes (outside code
 * that cannot be had here). The store keeps a config as the JSON of its getters.
 */
package elt.config;

public class CiiConfigClass {
    private String alias;

    public CiiConfigClass() {
    }

    public CiiConfigClass(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
