// Stand-in for DataFixerUpper (stubs/): encodes and decodes values of A through any DynamicOps.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
    };

    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long v) { return DataResult.success(ops.createLong(v)); }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float v) { return DataResult.success(ops.createFloat(v)); }
    };

    Codec<Double> DOUBLE = new Codec<>() {
        public <T> DataResult<Double> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double v) { return DataResult.success(ops.createDouble(v)); }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
    };
}
