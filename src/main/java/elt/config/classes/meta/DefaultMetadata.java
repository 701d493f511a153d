/*
 * Lists the default metadata pair for each Oldb value type: an instance name and the name of the
 * metadata class it belongs to, both read through the two getters. All numeric scalars share
 * MdOldbNumber, all vectors share MdOldbArray and all matrices share MdOldbMatrix, so only the
 * instance name tells the element types apart.
 */
package elt.config.classes.meta;

public enum DefaultMetadata {
    MDI_BOOL("OldbBoolStd","MdOldbBoolean"),
    MDI_INT8("OldbInt8Std","MdOldbNumber"),
    MDI_INT16("OldbInt16Std","MdOldbNumber"),
    MDI_INT32("OldbInt32Std","MdOldbNumber"),
    MDI_INT64("OldbInt64Std","MdOldbNumber"),
    MDI_UINT8("OldbUInt8Std","MdOldbNumber"),
    MDI_UINT16("OldbUInt16Std","MdOldbNumber"),
    MDI_UINT32("OldbUInt32Std","MdOldbNumber"),
    MDI_UINT64("OldbUInt64Std","MdOldbNumber"),
    MDI_DOUBLE("OldbDoubleStd","MdOldbNumber"),
    MDI_SINGLE("OldbSingleStd","MdOldbNumber"),
    MDI_STRING("OldbStringStd","MdOldbString"),
    MDI_BINARY("OldbBinaryStd","MdOldbBinary"),

    /**
     * Vectors exist for six element types, strings included; there are no INT8 or unsigned
     * vectors.
     */
    MDI_VECTOR_INT16("OldbInt16ArrayStd","MdOldbArray"),
    MDI_VECTOR_INT32("OldbInt32ArrayStd","MdOldbArray"),
    MDI_VECTOR_INT64("OldbInt64ArrayStd","MdOldbArray"),
    MDI_VECTOR_DOUBLE("OldbDoubleArrayStd","MdOldbArray"),
    MDI_VECTOR_SINGLE("OldbFloatArrayStd","MdOldbArray"),
    MDI_VECTOR_STRING("OldbStringArrayStd","MdOldbArray"),

    /**
     * Matrices cover five numeric types and no strings, matching the element classes that
     * MdOldbMatrix accepts.
     */
    MDI_MATRIX_INT16("OldbInt16MatrixStd","MdOldbMatrix"),
    MDI_MATRIX_INT32("OldbInt32MatrixStd","MdOldbMatrix"),
    MDI_MATRIX_INT64("OldbInt64MatrixStd","MdOldbMatrix"),
    MDI_MATRIX_SINGLE("OldbFloatMatrixStd","MdOldbMatrix"),
    MDI_MATRIX_DOUBLE("OldbDoubleMatrixStd","MdOldbMatrix");

    private final String metaDataInstanceName;
    private final String metaDataClassName;

    DefaultMetadata( String metaDataInstanceName, String metaDataClassName) {
        this.metaDataInstanceName = metaDataInstanceName;
        this.metaDataClassName = metaDataClassName;
    }

    public String getMetaDataInstanceName() {
        return metaDataInstanceName;
    }

    public String getMetaDataClassName() {
        return metaDataClassName;
    }

}
