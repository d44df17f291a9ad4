/*
 * Shared integer constants named after their own values, plus -1 and a float 0.5, for code that
 * refers to numbers by name rather than writing them inline.
 */
package com.mivaro.snmessenger.tools;

/**
 * Every field of an interface is implicitly public, static and final, so each one is a
 * compile-time constant usable in switch case labels; changing a value means recompiling every
 * class that uses it.
 */
public interface MagicNumberSolve
{
    /**
     * Negative one, the only value here below zero.
     */
    int negative = -1;
    int number_0 = 0;
    int number_1 = 1;
	int number_2 = 2;
    int number_3 = 3;
    int number_4 = 4;
    int number_5 = 5;
    int number_6 = 6;
    int number_7 = 7;
    int number_8 = 8;
    int number_9 = 9;
    int number_10 = 10;
    int number_11 = 11;
    int number_12 = 12;
    /**
     * The sequence is not contiguous and skips 13, so only the listed values have names and
     * number_13 would not compile.
     */
    int number_14 = 14;
    int number_15 = 15;
    int number_16 = 16;
    int number_17 = 17;
    int number_18 = 18;
    int number_19 = 19;
    int number_20 = 20;
    int number_23 = 23;
    int number_24 = 24;
    int number_25 = 25;
    int number_30 = 30;
    int number_34 = 34;
    int number_35 = 35;
    int number_40 = 40;
    int number_50 = 50;
    int number_60 = 60;
    int number_64 = 64;
    int number_65 = 65;
    int number_70 = 70;
    int number_80 = 80;
    int number_90 = 90;
    int number_99 = 99;
    int number_100 = 100;
    int number_101 = 101;
    int number_102 = 102;
    int number_103 = 103;
    int number_104 = 104;
    int number_105 = 105;
    int number_106 = 106;
    int number_107 = 107;
    int number_108 = 108;
    int number_109 = 109;
    int number_110 = 110;
    int number_111 = 111;
    int number_112 = 112;
    int number_113 = 113;
    int number_120 = 120;
    int number_127 = 127;
    int number_128 = 128;
    int number_150 = 150;
    int number_160 = 160;
    int number_164 = 164;
    int number_167 = 167;
    int number_180 = 180;
    int number_200 = 200;
    int number_210 = 210;
    int number_220 = 220;
    int number_250 = 250;
    int number_255 = 255;
    int number_256 = 256;
    int number_270 = 270;
    int number_300 = 300;
    int number_320 = 320;
    int number_340 = 340;
    int number_400 = 400;
    int number_404 = 404;
    int number_480 = 480;
    int number_500 = 500;
    int number_600 = 600;
    int number_700 = 700;
    int number_720 = 720;
    int number_800 = 800;
    int number_900 = 900;
    int number_1000 = 1000;
    int number_1001 = 1001;
    int number_1002 = 1002;
    int number_1003 = 1003;
    int number_1024 = 1024;
    int number_1280 = 1280;
    int number_2000 = 2000;
    int number_3000 = 3000;
    int number_3600 = 3600;
    int number_4000 = 4000;
    int number_5000 = 5000;
    int number_8192 = 8192;
    int number_10000 = 10000;
    int number_20000 = 20000;
    int number_30000 = 30000;
    int number_55000 = 55000;
    int number_60000 = 60000;
    int number_100000 = 100000;
    int number_300000 = 300000;
    /**
     * The only non-integer member; mixing it into int arithmetic promotes the result to float, so
     * number_3 * half is 1.5f rather than 1.
     */
    float half = 0.5f;
}
