package com.tencent.midas.api;

/** The billing stand-in's switch to paid, for tests alone. */
public final class PaidForTest {
    public static void set(boolean paid) {
        APMidasPayAPI.paidForTest = paid;
    }
}
