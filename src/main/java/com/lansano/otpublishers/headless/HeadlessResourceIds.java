/*
 * Holds only public static final int fields, named in series: a bare name such as resUpperA or
 * resLowerA, followed by that name with suffixes 0 to 6, where resUpperQ through resUpperZ stop at
 * 5. Every initializer is a literal, so each field is a compile-time constant that the compiler
 * copies into any class reading it, and an edited value reaches those classes only once they are
 * recompiled. In ascending order the values run through the resLower bare names, the resUpper bare
 * names, the resLower 0 suffixes, the resUpper 0 suffixes, and so on alternating up to suffix 6,
 * so no two fields are equal.
 */
package com.lansano.otpublishers.headless;

/**
 * The final modifier blocks subclassing. With no declared constructor Java supplies a public
 * no-argument one, but every member is static, so callers read the fields through the class name.
 */
public final class HeadlessResourceIds {

    /**
     * At 2131427474 this is exactly one above resLowerZ (2131427473), so the resUpper bare names
     * begin where the resLower bare names end.
     */
    public static final int resUpperA = 2131427474;
    /**
     * Within each series the value rises with the suffix: resUpperA runs 2131427474, 2131427767,
     * 2131428174, 2131428645, 2131428722, 2131429013, 2131429217, 2131429295. The steps (293, 407,
     * 471, 77, 291, 204, 78) are uneven, so one member cannot be derived from another by a fixed
     * offset.
     */
    public static final int resUpperA0 = 2131427767;
    public static final int resUpperA1 = 2131428174;
    public static final int resUpperA2 = 2131428645;
    public static final int resUpperA3 = 2131428722;
    public static final int resUpperA4 = 2131429013;
    public static final int resUpperA5 = 2131429217;
    public static final int resUpperA6 = 2131429295;

    /**
     * At 2131427476 this is two above resUpperA, and no field here holds 2131427475, so adding one
     * to a field's value can land outside this class.
     */
    public static final int resUpperB = 2131427476;
    /**
     * At 2131427786 this is 19 above resUpperA0. From here through resUpperH0 (2131427792) the
     * 0-suffixed values rise by one per series.
     */
    public static final int resUpperB0 = 2131427786;
    public static final int resUpperB1 = 2131428183;
    public static final int resUpperB2 = 2131428646;
    public static final int resUpperB3 = 2131428727;
    public static final int resUpperB4 = 2131429050;
    public static final int resUpperB5 = 2131429218;
    public static final int resUpperB6 = 2131429297;

    public static final int resUpperC = 2131427478;
    public static final int resUpperC0 = 2131427787;
    public static final int resUpperC1 = 2131428184;
    public static final int resUpperC2 = 2131428647;
    public static final int resUpperC3 = 2131428728;
    public static final int resUpperC4 = 2131429052;
    public static final int resUpperC5 = 2131429219;
    public static final int resUpperC6 = 2131429298;

    public static final int resUpperD = 2131427479;
    public static final int resUpperD0 = 2131427788;
    public static final int resUpperD1 = 2131428185;
    public static final int resUpperD2 = 2131428648;
    /**
     * At 2131428740 this is 12 above resUpperC3 (2131428728), while resUpperE3, resUpperF3 and
     * resUpperG3 follow one apart, up to 2131428743.
     */
    public static final int resUpperD3 = 2131428740;
    public static final int resUpperD4 = 2131429054;
    public static final int resUpperD5 = 2131429220;
    /**
     * At 2131429314 this is 16 above resUpperC6 (2131429298), the widest step among the resUpper
     * 6-suffixed values.
     */
    public static final int resUpperD6 = 2131429314;

    public static final int resUpperE = 2131427480;
    public static final int resUpperE0 = 2131427789;
    public static final int resUpperE1 = 2131428186;
    public static final int resUpperE2 = 2131428649;
    public static final int resUpperE3 = 2131428741;
    /**
     * At 2131429062 this is 8 above resUpperD4. The 4-suffixed resUpper values climb unevenly
     * through resUpperG4 (2131429092) and resUpperH4 (2131429122), then run one apart from
     * resUpperK4 (2131429167) to resUpperZ4 (2131429182).
     */
    public static final int resUpperE4 = 2131429062;
    public static final int resUpperE5 = 2131429221;
    public static final int resUpperE6 = 2131429315;

    public static final int resUpperF = 2131427481;
    public static final int resUpperF0 = 2131427790;
    public static final int resUpperF1 = 2131428187;
    public static final int resUpperF2 = 2131428651;
    public static final int resUpperF3 = 2131428742;
    public static final int resUpperF4 = 2131429066;
    public static final int resUpperF5 = 2131429222;
    public static final int resUpperF6 = 2131429316;

    public static final int resUpperG = 2131427482;
    public static final int resUpperG0 = 2131427791;
    public static final int resUpperG1 = 2131428188;
    public static final int resUpperG2 = 2131428653;
    public static final int resUpperG3 = 2131428743;
    public static final int resUpperG4 = 2131429092;
    public static final int resUpperG5 = 2131429223;
    public static final int resUpperG6 = 2131429318;

    public static final int resUpperH = 2131427483;
    public static final int resUpperH0 = 2131427792;
    public static final int resUpperH1 = 2131428189;
    public static final int resUpperH2 = 2131428654;
    /**
     * At 2131428847 this is 104 above resUpperG3 (2131428743), the widest step among the resUpper
     * 3-suffixed values.
     */
    public static final int resUpperH3 = 2131428847;
    public static final int resUpperH4 = 2131429122;
    public static final int resUpperH5 = 2131429224;
    public static final int resUpperH6 = 2131429319;

    /**
     * At 2131427620 this is 137 above resUpperH (2131427483), the widest step between neighbouring
     * resUpper bare names. The other steps are 1, 2 or 7.
     */
    public static final int resUpperI = 2131427620;
    /**
     * At 2131427910 this is 118 above resUpperH0 (2131427792).
     */
    public static final int resUpperI0 = 2131427910;
    public static final int resUpperI1 = 2131428190;
    public static final int resUpperI2 = 2131428655;
    public static final int resUpperI3 = 2131428848;
    public static final int resUpperI4 = 2131429123;
    public static final int resUpperI5 = 2131429225;
    public static final int resUpperI6 = 2131429321;

    public static final int resUpperJ = 2131427621;
    public static final int resUpperJ0 = 2131427911;
    public static final int resUpperJ1 = 2131428191;
    public static final int resUpperJ2 = 2131428657;
    /**
     * At 2131428858 this is 10 above resUpperI3. resUpperK3 through resUpperQ3 then follow one
     * apart, up to 2131428865.
     */
    public static final int resUpperJ3 = 2131428858;
    public static final int resUpperJ4 = 2131429124;
    public static final int resUpperJ5 = 2131429226;
    public static final int resUpperJ6 = 2131429322;

    public static final int resUpperK = 2131427622;
    public static final int resUpperK0 = 2131427912;
    public static final int resUpperK1 = 2131428192;
    public static final int resUpperK2 = 2131428658;
    public static final int resUpperK3 = 2131428859;
    /**
     * At 2131429167 this is 43 above resUpperJ4 (2131429124).
     */
    public static final int resUpperK4 = 2131429167;
    public static final int resUpperK5 = 2131429227;
    public static final int resUpperK6 = 2131429323;

    public static final int resUpperL = 2131427623;
    public static final int resUpperL0 = 2131427913;
    public static final int resUpperL1 = 2131428193;
    public static final int resUpperL2 = 2131428659;
    public static final int resUpperL3 = 2131428860;
    public static final int resUpperL4 = 2131429168;
    public static final int resUpperL5 = 2131429228;
    public static final int resUpperL6 = 2131429324;

    public static final int resUpperM = 2131427630;
    public static final int resUpperM0 = 2131427914;
    /**
     * At 2131428204 this is 11 above resUpperL1 (2131428193). resUpperN1 and resUpperO1 then step
     * by two, to 2131428206 and 2131428208.
     */
    public static final int resUpperM1 = 2131428204;
    public static final int resUpperM2 = 2131428660;
    public static final int resUpperM3 = 2131428861;
    public static final int resUpperM4 = 2131429169;
    public static final int resUpperM5 = 2131429229;
    public static final int resUpperM6 = 2131429325;

    public static final int resUpperN = 2131427631;
    public static final int resUpperN0 = 2131427915;
    public static final int resUpperN1 = 2131428206;
    public static final int resUpperN2 = 2131428661;
    public static final int resUpperN3 = 2131428862;
    public static final int resUpperN4 = 2131429170;
    public static final int resUpperN5 = 2131429230;
    public static final int resUpperN6 = 2131429327;

    public static final int resUpperO = 2131427632;
    public static final int resUpperO0 = 2131427916;
    public static final int resUpperO1 = 2131428208;
    public static final int resUpperO2 = 2131428662;
    public static final int resUpperO3 = 2131428863;
    public static final int resUpperO4 = 2131429171;
    public static final int resUpperO5 = 2131429231;
    /**
     * At 2131429336 this is 9 above resUpperN6. resUpperP6, one higher at 2131429337, is the
     * largest value in the class.
     */
    public static final int resUpperO6 = 2131429336;

    public static final int resUpperP = 2131427633;
    public static final int resUpperP0 = 2131427917;
    public static final int resUpperP1 = 2131428209;
    public static final int resUpperP2 = 2131428663;
    public static final int resUpperP3 = 2131428864;
    public static final int resUpperP4 = 2131429172;
    public static final int resUpperP5 = 2131429232;
    public static final int resUpperP6 = 2131429337;

    /**
     * This series and each one after it through resUpperZ ends at suffix 5, so a name such as
     * resUpperQ6 does not exist and a reference to it fails to compile.
     */
    public static final int resUpperQ = 2131427634;
    public static final int resUpperQ0 = 2131427918;
    public static final int resUpperQ1 = 2131428210;
    public static final int resUpperQ2 = 2131428664;
    public static final int resUpperQ3 = 2131428865;
    public static final int resUpperQ4 = 2131429173;
    /**
     * The resUpper 5-suffixed values run one apart from resUpperA5 (2131429217) to resUpperY5
     * (2131429241), with resUpperZ5 two further on.
     */
    public static final int resUpperQ5 = 2131429233;

    public static final int resUpperR = 2131427635;
    public static final int resUpperR0 = 2131427919;
    public static final int resUpperR1 = 2131428211;
    public static final int resUpperR2 = 2131428666;
    /**
     * At 2131428893 this is 28 above resUpperQ3 (2131428865).
     */
    public static final int resUpperR3 = 2131428893;
    public static final int resUpperR4 = 2131429174;
    public static final int resUpperR5 = 2131429234;

    public static final int resUpperS = 2131427636;
    public static final int resUpperS0 = 2131427920;
    public static final int resUpperS1 = 2131428212;
    public static final int resUpperS2 = 2131428667;
    public static final int resUpperS3 = 2131428894;
    public static final int resUpperS4 = 2131429175;
    public static final int resUpperS5 = 2131429235;

    public static final int resUpperT = 2131427637;
    /**
     * At 2131427945 this is 25 above resUpperS0. Later, resUpperY0 (2131427981) and resUpperZ0
     * (2131428006) add steps of 32 and 25.
     */
    public static final int resUpperT0 = 2131427945;
    public static final int resUpperT1 = 2131428213;
    public static final int resUpperT2 = 2131428668;
    public static final int resUpperT3 = 2131428895;
    public static final int resUpperT4 = 2131429176;
    public static final int resUpperT5 = 2131429236;

    public static final int resUpperU = 2131427638;
    public static final int resUpperU0 = 2131427946;
    /**
     * At 2131428248 this is 35 above resUpperT1. Further on, resUpperX1 (2131428309) jumps 57
     * above resUpperW1 (2131428252).
     */
    public static final int resUpperU1 = 2131428248;
    public static final int resUpperU2 = 2131428669;
    public static final int resUpperU3 = 2131428908;
    public static final int resUpperU4 = 2131429177;
    public static final int resUpperU5 = 2131429237;

    public static final int resUpperV = 2131427640;
    public static final int resUpperV0 = 2131427947;
    public static final int resUpperV1 = 2131428249;
    public static final int resUpperV2 = 2131428670;
    public static final int resUpperV3 = 2131428909;
    public static final int resUpperV4 = 2131429178;
    public static final int resUpperV5 = 2131429238;

    public static final int resUpperW = 2131427641;
    public static final int resUpperW0 = 2131427948;
    public static final int resUpperW1 = 2131428252;
    public static final int resUpperW2 = 2131428671;
    public static final int resUpperW3 = 2131428910;
    public static final int resUpperW4 = 2131429179;
    public static final int resUpperW5 = 2131429239;

    public static final int resUpperX = 2131427643;
    public static final int resUpperX0 = 2131427949;
    public static final int resUpperX1 = 2131428309;
    /**
     * The 2-suffixed resUpper values stay between 2131428645 and 2131428674, a span of only 29
     * across 26 series.
     */
    public static final int resUpperX2 = 2131428672;
    public static final int resUpperX3 = 2131428911;
    public static final int resUpperX4 = 2131429180;
    public static final int resUpperX5 = 2131429240;

    public static final int resUpperY = 2131427644;
    public static final int resUpperY0 = 2131427981;
    public static final int resUpperY1 = 2131428310;
    public static final int resUpperY2 = 2131428673;
    public static final int resUpperY3 = 2131428912;
    public static final int resUpperY4 = 2131429181;
    public static final int resUpperY5 = 2131429241;

    public static final int resUpperZ = 2131427645;
    /**
     * At 2131428006 this is the largest 0-suffixed resUpper value, one below resLowerA1
     * (2131428007).
     */
    public static final int resUpperZ0 = 2131428006;
    public static final int resUpperZ1 = 2131428311;
    public static final int resUpperZ2 = 2131428674;
    public static final int resUpperZ3 = 2131428913;
    /**
     * resLowerA5, at 2131429184, sits two above this value.
     */
    public static final int resUpperZ4 = 2131429182;
    public static final int resUpperZ5 = 2131429243;

    /**
     * At 2131427347 this is the smallest value in the class. The resLower bare names rise one
     * apart through resLowerT (2131427366).
     */
    public static final int resLowerA = 2131427347;
    /**
     * At 2131427646 this is one above resUpperZ (2131427645), and the 0-suffixed resLower values
     * start here.
     */
    public static final int resLowerA0 = 2131427646;
    public static final int resLowerA1 = 2131428007;
    public static final int resLowerA2 = 2131428312;
    public static final int resLowerA3 = 2131428675;
    public static final int resLowerA4 = 2131428914;
    public static final int resLowerA5 = 2131429184;
    public static final int resLowerA6 = 2131429245;

    public static final int resLowerB = 2131427348;
    public static final int resLowerB0 = 2131427647;
    public static final int resLowerB1 = 2131428008;
    /**
     * At 2131428363 this is 51 above resLowerA2 (2131428312).
     */
    public static final int resLowerB2 = 2131428363;
    public static final int resLowerB3 = 2131428676;
    public static final int resLowerB4 = 2131428916;
    public static final int resLowerB5 = 2131429185;
    /**
     * At 2131429269 this is 24 above resLowerA6. From here through resLowerZ6 the 6-suffixed
     * values rise one apart.
     */
    public static final int resLowerB6 = 2131429269;

    public static final int resLowerC = 2131427349;
    /**
     * At 2131427659 this is 12 above resLowerB0, and resLowerD0 follows 32 higher, at 2131427691.
     */
    public static final int resLowerC0 = 2131427659;
    public static final int resLowerC1 = 2131428009;
    public static final int resLowerC2 = 2131428365;
    public static final int resLowerC3 = 2131428677;
    public static final int resLowerC4 = 2131428918;
    public static final int resLowerC5 = 2131429186;
    public static final int resLowerC6 = 2131429270;

    public static final int resLowerD = 2131427350;
    public static final int resLowerD0 = 2131427691;
    public static final int resLowerD1 = 2131428010;
    public static final int resLowerD2 = 2131428366;
    public static final int resLowerD3 = 2131428678;
    public static final int resLowerD4 = 2131428920;
    public static final int resLowerD5 = 2131429187;
    public static final int resLowerD6 = 2131429271;

    public static final int resLowerE = 2131427351;
    public static final int resLowerE0 = 2131427692;
    public static final int resLowerE1 = 2131428011;
    public static final int resLowerE2 = 2131428367;
    /**
     * At 2131428680 this is two above resLowerD3. The same skip of two recurs before resLowerI3,
     * resLowerO3 and resLowerU3.
     */
    public static final int resLowerE3 = 2131428680;
    public static final int resLowerE4 = 2131428921;
    public static final int resLowerE5 = 2131429188;
    public static final int resLowerE6 = 2131429272;

    public static final int resLowerF = 2131427352;
    public static final int resLowerF0 = 2131427693;
    public static final int resLowerF1 = 2131428012;
    public static final int resLowerF2 = 2131428368;
    public static final int resLowerF3 = 2131428681;
    public static final int resLowerF4 = 2131428922;
    public static final int resLowerF5 = 2131429189;
    public static final int resLowerF6 = 2131429273;

    public static final int resLowerG = 2131427353;
    public static final int resLowerG0 = 2131427694;
    public static final int resLowerG1 = 2131428013;
    /**
     * At 2131428384 this is 16 above resLowerF2 (2131428368).
     */
    public static final int resLowerG2 = 2131428384;
    public static final int resLowerG3 = 2131428682;
    public static final int resLowerG4 = 2131428923;
    public static final int resLowerG5 = 2131429190;
    public static final int resLowerG6 = 2131429274;

    public static final int resLowerH = 2131427354;
    public static final int resLowerH0 = 2131427695;
    public static final int resLowerH1 = 2131428014;
    public static final int resLowerH2 = 2131428385;
    public static final int resLowerH3 = 2131428683;
    public static final int resLowerH4 = 2131428924;
    public static final int resLowerH5 = 2131429191;
    public static final int resLowerH6 = 2131429275;
    public static final int resLowerI = 2131427355;
    public static final int resLowerI0 = 2131427696;
    public static final int resLowerI1 = 2131428015;
    public static final int resLowerI2 = 2131428386;
    public static final int resLowerI3 = 2131428685;
    public static final int resLowerI4 = 2131428925;
    public static final int resLowerI5 = 2131429192;
    public static final int resLowerI6 = 2131429276;
    public static final int resLowerJ = 2131427356;
    public static final int resLowerJ0 = 2131427697;
    public static final int resLowerJ1 = 2131428016;
    public static final int resLowerJ2 = 2131428387;
    public static final int resLowerJ3 = 2131428686;
    public static final int resLowerJ4 = 2131428926;
    public static final int resLowerJ5 = 2131429193;
    public static final int resLowerJ6 = 2131429277;
    public static final int resLowerK = 2131427357;
    public static final int resLowerK0 = 2131427698;
    public static final int resLowerK1 = 2131428017;
    public static final int resLowerK2 = 2131428388;
    public static final int resLowerK3 = 2131428687;
    public static final int resLowerK4 = 2131428927;
    public static final int resLowerK5 = 2131429194;
    public static final int resLowerK6 = 2131429278;
    public static final int resLowerL = 2131427358;
    public static final int resLowerL0 = 2131427699;
    public static final int resLowerL1 = 2131428018;
    public static final int resLowerL2 = 2131428389;
    public static final int resLowerL3 = 2131428688;
    public static final int resLowerL4 = 2131428928;
    public static final int resLowerL5 = 2131429195;
    public static final int resLowerL6 = 2131429279;

    public static final int resLowerM = 2131427359;
    public static final int resLowerM0 = 2131427700;
    public static final int resLowerM1 = 2131428019;
    public static final int resLowerM2 = 2131428390;
    public static final int resLowerM3 = 2131428689;
    public static final int resLowerM4 = 2131428929;
    public static final int resLowerM5 = 2131429196;
    public static final int resLowerM6 = 2131429280;

    public static final int resLowerN = 2131427360;
    public static final int resLowerN0 = 2131427701;
    public static final int resLowerN1 = 2131428020;
    /**
     * At 2131428428 this is 38 above resLowerM2 (2131428390).
     */
    public static final int resLowerN2 = 2131428428;
    public static final int resLowerN3 = 2131428690;
    public static final int resLowerN4 = 2131428930;
    public static final int resLowerN5 = 2131429197;
    public static final int resLowerN6 = 2131429281;

    public static final int resLowerO = 2131427361;
    public static final int resLowerO0 = 2131427702;
    public static final int resLowerO1 = 2131428021;
    public static final int resLowerO2 = 2131428429;
    public static final int resLowerO3 = 2131428692;
    public static final int resLowerO4 = 2131428932;
    public static final int resLowerO5 = 2131429198;
    public static final int resLowerO6 = 2131429282;

    public static final int resLowerP = 2131427362;
    public static final int resLowerP0 = 2131427703;
    /**
     * At 2131428023 this is two above resLowerO1. resLowerQ1 is three higher (2131428026) and
     * resLowerR1 ten more (2131428036).
     */
    public static final int resLowerP1 = 2131428023;
    public static final int resLowerP2 = 2131428430;
    public static final int resLowerP3 = 2131428693;
    /**
     * At 2131428938 this is 6 above resLowerO4. resLowerQ4 adds 10, and resLowerS4 (2131428964) is
     * 14 above resLowerR4.
     */
    public static final int resLowerP4 = 2131428938;
    public static final int resLowerP5 = 2131429199;
    public static final int resLowerP6 = 2131429283;

    public static final int resLowerQ = 2131427363;
    public static final int resLowerQ0 = 2131427712;
    public static final int resLowerQ1 = 2131428026;
    public static final int resLowerQ2 = 2131428431;
    public static final int resLowerQ3 = 2131428694;
    public static final int resLowerQ4 = 2131428948;
    public static final int resLowerQ5 = 2131429200;
    public static final int resLowerQ6 = 2131429284;
    public static final int resLowerR = 2131427364;
    public static final int resLowerR0 = 2131427713;
    public static final int resLowerR1 = 2131428036;
    /**
     * At 2131428569 this is 138 above resLowerQ2, the widest step among the resLower 2-suffixed
     * values. resLowerT2 (2131428634) then lands 61 above resLowerS2.
     */
    public static final int resLowerR2 = 2131428569;
    public static final int resLowerR3 = 2131428695;
    public static final int resLowerR4 = 2131428950;
    public static final int resLowerR5 = 2131429201;
    public static final int resLowerR6 = 2131429285;
    public static final int resLowerS = 2131427365;
    public static final int resLowerS0 = 2131427714;
    public static final int resLowerS1 = 2131428037;
    public static final int resLowerS2 = 2131428573;
    public static final int resLowerS3 = 2131428696;
    public static final int resLowerS4 = 2131428964;
    public static final int resLowerS5 = 2131429202;
    public static final int resLowerS6 = 2131429286;
    public static final int resLowerT = 2131427366;
    public static final int resLowerT0 = 2131427715;
    public static final int resLowerT1 = 2131428038;
    public static final int resLowerT2 = 2131428634;
    public static final int resLowerT3 = 2131428697;
    public static final int resLowerT4 = 2131428965;
    public static final int resLowerT5 = 2131429203;
    public static final int resLowerT6 = 2131429287;
    /**
     * At 2131427464 this is 98 above resLowerT (2131427366).
     */
    public static final int resLowerU = 2131427464;
    public static final int resLowerU0 = 2131427716;
    public static final int resLowerU1 = 2131428039;
    public static final int resLowerU2 = 2131428637;
    public static final int resLowerU3 = 2131428699;
    public static final int resLowerU4 = 2131428986;
    public static final int resLowerU5 = 2131429204;
    public static final int resLowerU6 = 2131429288;
    public static final int resLowerV = 2131427465;
    /**
     * At 2131427736 this is 20 above resLowerU0. resLowerW0 is 6 higher, and resLowerZ0 lands 22
     * above resLowerY0.
     */
    public static final int resLowerV0 = 2131427736;
    /**
     * At 2131428155 this is 116 above resLowerU1, the widest step among the resLower 1-suffixed
     * values.
     */
    public static final int resLowerV1 = 2131428155;
    public static final int resLowerV2 = 2131428639;
    public static final int resLowerV3 = 2131428717;
    public static final int resLowerV4 = 2131428987;
    public static final int resLowerV5 = 2131429206;
    public static final int resLowerV6 = 2131429289;
    public static final int resLowerW = 2131427466;
    public static final int resLowerW0 = 2131427742;
    public static final int resLowerW1 = 2131428156;
    public static final int resLowerW2 = 2131428640;
    public static final int resLowerW3 = 2131428718;
    public static final int resLowerW4 = 2131428992;
    public static final int resLowerW5 = 2131429208;
    public static final int resLowerW6 = 2131429290;
    public static final int resLowerX = 2131427467;
    public static final int resLowerX0 = 2131427743;
    public static final int resLowerX1 = 2131428157;
    public static final int resLowerX2 = 2131428641;
    public static final int resLowerX3 = 2131428719;
    /**
     * At 2131429009 this is 17 above resLowerW4. resLowerZ4 (2131429011) sits two below resUpperA4
     * (2131429013).
     */
    public static final int resLowerX4 = 2131429009;
    public static final int resLowerX5 = 2131429211;
    public static final int resLowerX6 = 2131429291;
    public static final int resLowerY = 2131427469;
    public static final int resLowerY0 = 2131427744;
    public static final int resLowerY1 = 2131428158;
    public static final int resLowerY2 = 2131428643;
    public static final int resLowerY3 = 2131428720;
    public static final int resLowerY4 = 2131429010;
    /**
     * resLowerZ5 (2131429216) is one below resUpperA5 (2131429217).
     */
    public static final int resLowerY5 = 2131429215;
    public static final int resLowerY6 = 2131429292;
    /**
     * At 2131427473 this is 4 above resLowerY and the largest resLower bare name.
     */
    public static final int resLowerZ = 2131427473;
    public static final int resLowerZ0 = 2131427766;
    public static final int resLowerZ1 = 2131428171;
    public static final int resLowerZ2 = 2131428644;
    public static final int resLowerZ3 = 2131428721;
    public static final int resLowerZ4 = 2131429011;
    public static final int resLowerZ5 = 2131429216;
    /**
     * At 2131429293 this is the largest resLower value, two below resUpperA6 (2131429295), the
     * lowest 6-suffixed resUpper value.
     */
    public static final int resLowerZ6 = 2131429293;

}
