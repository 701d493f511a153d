/*
 * Stand-in for the CII common library's attribute types (outside code that cannot be had here).
 * Records and messages carry a type as its ordinal(), one byte.
 */
package elt.common;

public enum AttributeType {
    BOOLEAN,
    INT8,
    UINT8,
    INT16,
    UINT16,
    INT32,
    UINT32,
    INT64,
    UINT64,
    SINGLE,
    DOUBLE,
    STRING,
    BINARY,
    VECTOR_INT16,
    VECTOR_INT32,
    VECTOR_INT64,
    VECTOR_SINGLE,
    VECTOR_DOUBLE,
    VECTOR_STRING,
    MATRIX2D_INT16,
    MATRIX2D_INT32,
    MATRIX2D_INT64,
    MATRIX2D_SINGLE,
    MATRIX2D_DOUBLE
}
