/*
 * Stand-in for the CII configuration library's metadata base (outside code that cannot be had
 * here). Holds a value with its default, its types, version, units and whether it is checked.
 * The store keeps metadata as the JSON of its getters and reads it back through the setters in
 * the order below: the default value before the generic type, so that a subclass's setGenType can
 * cast it, and the value before the limits that a subclass's setValue checks.
 */
package elt.config.classes.meta;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import elt.common.AttributeType;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;

import java.nio.ByteBuffer;
import java.util.List;

@JsonPropertyOrder({"metadataInstanceName", "metadataClassName", "version", "ciiType", "defaultValue", "genType",
        "value", "checked"})
public class MdBase<T> {
    protected String metadataInstanceName;
    protected String metadataClassName;
    protected int version;
    protected AttributeType ciiType;
    protected AttributeType genType;
    protected T defaultValue;
    protected T value;
    protected String units;
    protected boolean checked;

    public MdBase() {
    }

    /**
     * The value is also the default value; both types follow from its class. A list leaves the
     * types to the subclass.
     */
    public MdBase(String metadataInstanceName, String metadataClassName, T value) throws CiiInvalidTypeException {
        this.metadataInstanceName = metadataInstanceName;
        this.metadataClassName = metadataClassName;
        this.value = value;
        this.defaultValue = value;
        this.ciiType = typeOf(value);
        this.genType = this.ciiType;
    }

    private static AttributeType typeOf(Object value) throws CiiInvalidTypeException {
        if (value == null || value instanceof List) return null;
        if (value instanceof Boolean) return AttributeType.BOOLEAN;
        if (value instanceof Byte) return AttributeType.INT8;
        if (value instanceof Short) return AttributeType.INT16;
        if (value instanceof Integer) return AttributeType.INT32;
        if (value instanceof Long) return AttributeType.INT64;
        if (value instanceof Float) return AttributeType.SINGLE;
        if (value instanceof Double) return AttributeType.DOUBLE;
        if (value instanceof String) return AttributeType.STRING;
        if (value instanceof ByteBuffer) return AttributeType.BINARY;
        throw new CiiInvalidTypeException(String.format("Type %s not supported", value.getClass().getCanonicalName()));
    }

    public String getMetadataInstanceName() {
        return metadataInstanceName;
    }

    public void setMetadataInstanceName(String metadataInstanceName) {
        this.metadataInstanceName = metadataInstanceName;
    }

    public String getMetadataClassName() {
        return metadataClassName;
    }

    public void setMetadataClassName(String metadataClassName) {
        this.metadataClassName = metadataClassName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public AttributeType getCiiType() {
        return ciiType;
    }

    public void setCiiType(AttributeType ciiType) {
        this.ciiType = ciiType;
    }

    public AttributeType getGenType() {
        return genType;
    }

    public void setGenType(AttributeType genType) {
        this.genType = genType;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        return value;
    }

    /** Subclasses check their limits here before they hand on. */
    public void setValue(T value) throws CiiConfigDataLimitsException {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
