/*
 * Turns mixed Chinese and Latin text into a lowercase pinyin key with pinyin4j. Each Han character
 * becomes its first listed reading without tone marks, with ü written as v. ASCII letters are
 * lowercased, digits are kept, and spaces, punctuation and all other characters are dropped.
 */
package com.jieli.component.phone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

    public static class PinyinBean {
        private final String pinyinName;

        PinyinBean(String pinyinName) {
            this.pinyinName = pinyinName;
        }

        /**
         * @return 小写拼音, 只含a-z和0-9, 例如"张三"为"zhangsan"
         */
        public String getPinyinName() {
            return pinyinName;
        }

        @Override
        public String toString() {
            return pinyinName;
        }
    }

    public static PinyinBean getPinYin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // A null text yields a bean holding an empty string rather than null.
        if (text != null) {
            for (char c : text.toCharArray()) {
                String[] pinyins = null;
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // After this exception pinyins stays null, and the character falls through to
                    // the ASCII checks.
                    e.printStackTrace();
                }
                if (pinyins != null && pinyins.length > 0) {
                    // 多音字取第一个读音
                    sb.append(pinyins[0]);
                } else if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else if (c >= 'A' && c <= 'Z') {
                    sb.append(Character.toLowerCase(c));
                }
            }
        }
        return new PinyinBean(sb.toString());
    }
}
