package com.allaza.AGEphone.Helper;

/**
 * Out parameters: the caller hands one in, the callee writes its result into it, and the caller
 * reads it afterwards (e.g. "stop handling", "remove this listener", "file found under another
 * name").
 */
public class ReturnParameters {

    public static class ReturnParameter<T> {
        protected T value;

        public ReturnParameter(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class BooleanReturnParameter extends ReturnParameter<Boolean> {
        public BooleanReturnParameter(boolean value) {
            super(value);
        }

        public boolean isTrue() {
            return value;
        }

        public boolean isFalse() {
            return !value;
        }

        public void setToTrue() {
            value = true;
        }

        public void setToFalse() {
            value = false;
        }
    }

    public static class IntegerReturnParameter extends ReturnParameter<Integer> {
        public IntegerReturnParameter(int value) {
            super(value);
        }
    }

    public static class StringReturnParameter extends ReturnParameter<String> {
        public StringReturnParameter(String value) {
            super(value);
        }
    }
}
