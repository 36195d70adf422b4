/*
 * Four int compile-time constants in strictly rising order, where iconIdThird and iconIdFourth
 * differ by exactly one.
 */
package com.lansano.otpublishers.headless;

public final class HeadlessIconIds {

    public static final int iconIdFirst = 2131231133;
    public static final int iconIdSecond = 2131231379;
    public static final int iconIdThird = 2131231618;
    public static final int iconIdFourth = 2131231619;

}
