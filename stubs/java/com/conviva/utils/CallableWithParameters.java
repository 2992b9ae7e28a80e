// Stand-in for Conviva LivePass 2.x's callbacks with parameters (called from com.conviva.utils.Utils).
package com.conviva.utils;

public final class CallableWithParameters {

    public interface With1<A> {
        void exec(A a);
    }

    public interface With2<A, B> {
        void exec(A a, B b);
    }

    private CallableWithParameters() {
    }
}
