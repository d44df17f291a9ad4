/*
 * Converts text to upper-case pinyin with pinyin4j, leaving characters outside the basic CJK range
 * unchanged. Both methods share one static output format, with no tone marks and ü written as v,
 * plus a small table that swaps certain characters for another with the wanted reading before
 * lookup. The only difference is that the second method puts an underscore before each syllable.
 */
package com.mivaro.snmessenger.tools;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinyinTool {
    /**
     * Keys are Integer.toHexString of the char code, so they are lowercase hex without padding;
     * each value is the character to look up in its place.
     */
    private static final Map<String ,Character> specialHanzi;    
    /**
     * Built once in the static block and never changed afterward, so every lookup drops tones and
     * uses v.
     */
    private static final HanyuPinyinOutputFormat pinyinFormat ;
    
    static {
        specialHanzi = new HashMap<String ,Character>();
        pinyinFormat = new HanyuPinyinOutputFormat();
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        
        // 按unicode码把多音字替换为读音相同的字
        specialHanzi.put("8d3e", '甲');
        specialHanzi.put("5355", '山');
        specialHanzi.put("6c88", '审');
        specialHanzi.put("4fde", '于');
    }
    
    public static String getPinyinFromHanzi(String str) {

        // Each char is treated as one UTF-16 unit, so a character made of a surrogate pair fails
        // the range test and is copied through. A null str throws NullPointerException here.
        char[] chs = str.toCharArray(); // 将字符串转化成char数组，方便操作  
        StringBuilder sbf = new StringBuilder();
        char ch;
        int len = chs.length;
        try {
            for (int i = 0; i < len; i++) {
                ch =
                     chs[i];

                // Only chars from U+4E00 to U+9FA5 go to pinyin4j, and letters, digits and
                // punctuation are copied as they are. A Han char for which pinyin4j returns
                // nothing adds nothing to the result.
                if (Character.toString(ch)
                             .matches("[\\u4E00-\\u9FA5]+")) {
                    Character hanziCh =
                                      specialHanzi.get(Integer.toHexString(ch));
                    if (null != hanziCh) {
                        ch =
                           hanziCh;
                        chs[i] =
                               ch;
                    }
                    // For a character with several readings, pinyin4j returns one entry per
                    // reading, and only the first is used.
                    String[] pys =
                                 PinyinHelper.toHanyuPinyinStringArray(ch,
                                                                       pinyinFormat);
                    if (pys != null
                        && pys.length > 0) {
                        sbf.append(pys[0]);
                    }// for now, get the first ( maybe the only one) pinyin
                    // of ch
                }
                else {
                    sbf.append(chs[i]);
                }

            }
            // Upper-casing covers the copied non-Han text too; for example, 张a3 becomes ZHANGA3.
            return sbf.toString()
                      .toUpperCase();
        }
        catch (BadHanyuPinyinOutputFormatCombination e) {
            // On this exception the text built so far is still returned, upper-cased.
            e.printStackTrace();
        }
        return sbf.toString()
                  .toUpperCase();
    }

    
    /**
     * Underscore-prefixed variant: 张三 gives _ZHANG_SAN, and 张3 gives _ZHANG3, since non-Han chars
     * get no underscore.
     */
    public static String getPinyinFromHanzi2(String str) {

        char[] chs = str.toCharArray(); // 将字符串转化成char数组，方便操作  
        StringBuilder sbf = new StringBuilder();
        char ch;
        int len = chs.length;
        try {
            for (int i = 0; i < len; i++) {
                ch =
                     chs[i];

                if (Character.toString(ch)
                             .matches("[\\u4E00-\\u9FA5]+")) {
                    Character hanziCh =
                                      specialHanzi.get(Integer.toHexString(ch));
                    if (null != hanziCh) {
                        ch =
                           hanziCh;
                        chs[i] =
                               ch;
                    }
                    String[] pys =
                                 PinyinHelper.toHanyuPinyinStringArray(ch,
                                                                       pinyinFormat);
                    if (pys != null
                        && pys.length > 0) {
                        sbf.append("_"+ pys[0]);
                    }// for now, get the first ( maybe the only one) pinyin
                    // of ch
                }
                else {
                    sbf.append(chs[i]);
                }

            }
            return sbf.toString()
                      .toUpperCase();
        }
        catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return sbf.toString()
                  .toUpperCase();
    }

}
