// Stand-in for DataFixerUpper (stubs/): reads and writes primitive values in some format T.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    /** A number reads as true when it is not zero. */
    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.doubleValue() != 0);
    }
}
