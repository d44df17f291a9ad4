/*
 * Named integer constants for the whole percentages 0 through 100, each equal to the number in its
 * name, 101 in all. As interface fields they are implicitly public, static and final, so they are
 * compile-time constants usable as switch case labels.
 */
package com.mivaro.snmessenger.util;

public interface Percent {
	public static final int PERCENT_0 = 0;
	public static final int PERCENT_1 = 1;
	public static final int PERCENT_2 = 2;
	public static final int PERCENT_3 = 3;
	public static final int PERCENT_4 = 4;
	public static final int PERCENT_5 = 5;
	public static final int PERCENT_6 = 6;
	public static final int PERCENT_7 = 7;
	public static final int PERCENT_8 = 8;
	public static final int PERCENT_9 = 9;
	public static final int PERCENT_10 = 10;
	public static final int PERCENT_11 = 11;
	public static final int PERCENT_12 = 12;
	public static final int PERCENT_13 = 13;
	public static final int PERCENT_14 = 14;
	public static final int PERCENT_15 = 15;
	public static final int PERCENT_16 = 16;
	public static final int PERCENT_17 = 17;
	public static final int PERCENT_18 = 18;
	public static final int PERCENT_19 = 19;
	public static final int PERCENT_20 = 20;
	public static final int PERCENT_21 = 21;
	public static final int PERCENT_22 = 22;
	public static final int PERCENT_23 = 23;
	public static final int PERCENT_24 = 24;
	public static final int PERCENT_25 = 25;
	public static final int PERCENT_26 = 26;
	public static final int PERCENT_27 = 27;
	public static final int PERCENT_28 = 28;
	public static final int PERCENT_29 = 29;
	public static final int PERCENT_30 = 30;
	public static final int PERCENT_31 = 31;
	public static final int PERCENT_32 = 32;
	public static final int PERCENT_33 = 33;
	public static final int PERCENT_34 = 34;
	public static final int PERCENT_35 = 35;
	public static final int PERCENT_36 = 36;
	public static final int PERCENT_37 = 37;
	public static final int PERCENT_38 = 38;
	public static final int PERCENT_39 = 39;
	public static final int PERCENT_40 = 40;
	public static final int PERCENT_41 = 41;
	public static final int PERCENT_42 = 42;
	public static final int PERCENT_43 = 43;
	public static final int PERCENT_44 = 44;
	public static final int PERCENT_45 = 45;
	public static final int PERCENT_46 = 46;
	public static final int PERCENT_47 = 47;
	public static final int PERCENT_48 = 48;
	public static final int PERCENT_49 = 49;
	public static final int PERCENT_50 = 50;
	public static final int PERCENT_51 = 51;
	public static final int PERCENT_52 = 52;
	public static final int PERCENT_53 = 53;
	public static final int PERCENT_54 = 54;
	public static final int PERCENT_55 = 55;
	public static final int PERCENT_56 = 56;
	public static final int PERCENT_57 = 57;
	public static final int PERCENT_58 = 58;
	public static final int PERCENT_59 = 59;
	public static final int PERCENT_60 = 60;
	public static final int PERCENT_61 = 61;
	public static final int PERCENT_62 = 62;
	public static final int PERCENT_63 = 63;
	public static final int PERCENT_64 = 64;
	public static final int PERCENT_65 = 65;
	public static final int PERCENT_66 = 66;
	public static final int PERCENT_67 = 67;
	public static final int PERCENT_68 = 68;
	public static final int PERCENT_69 = 69;
	public static final int PERCENT_70 = 70;
	public static final int PERCENT_71 = 71;
	public static final int PERCENT_72 = 72;
	public static final int PERCENT_73 = 73;
	public static final int PERCENT_74 = 74;
	public static final int PERCENT_75 = 75;
	public static final int PERCENT_76 = 76;
	public static final int PERCENT_77 = 77;
	public static final int PERCENT_78 = 78;
	public static final int PERCENT_79 = 79;
	public static final int PERCENT_80 = 80;
	public static final int PERCENT_81 = 81;
	public static final int PERCENT_82 = 82;
	public static final int PERCENT_83 = 83;
	public static final int PERCENT_84 = 84;
	public static final int PERCENT_85 = 85;
	public static final int PERCENT_86 = 86;
	public static final int PERCENT_87 = 87;
	public static final int PERCENT_88 = 88;
	public static final int PERCENT_89 = 89;
	public static final int PERCENT_90 = 90;
	public static final int PERCENT_91 = 91;
	public static final int PERCENT_92 = 92;
	public static final int PERCENT_93 = 93;
	public static final int PERCENT_94 = 94;
	public static final int PERCENT_95 = 95;
	public static final int PERCENT_96 = 96;
	public static final int PERCENT_97 = 97;
	public static final int PERCENT_98 = 98;
	public static final int PERCENT_99 = 99;
	public static final int PERCENT_100 = 100;
}
