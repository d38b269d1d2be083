package com.alipay.sdk.app;

/** Lets a test set the Alipay stand-in to paid; only code among the tests may do so. */
public final class AlipayForTests {

    private AlipayForTests() {
    }

    public static void setPaid(boolean paid) {
        PayTask.paidForTests = paid;
    }
}
