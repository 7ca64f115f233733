/*
 * Lists emotion codes with a reverse lookup by number. When no code matches, the lookup does not
 * fail but returns EMOTION3 (10300).
 */
package com.jieli.JLTuringAi.wifi.asr;

public enum  Emotion {
    EMOTION1(10100),
    EMOTION2(10200),
    EMOTION3(10300),
    EMOTION4(10400),
    EMOTION5(10500),
    EMOTION6(10600),
    EMOTION7(10800),
    EMOTION8(10900),
    EMOTION9(11000),
    EMOTION10(11200),
    EMOTION11(20600),
    EMOTION12(20500),
    EMOTION13(20400),
    EMOTION14(20300),
    EMOTION15(20200),
    EMOTION16(20100),
    EMOTION17(20800),
    EMOTION18(20900),
    EMOTION19(21000),
    EMOTION20(21100),
    EMOTION21(21200),
    EMOTION22(21300),
    EMOTION23(21500);

    final int code;
    Emotion(int code){
        this.code = code;
    }

    /**
     * Linear scan in declaration order. For example, 20600 gives EMOTION11, and 12345 falls
     * through to EMOTION3.
     */
    public static Emotion intToObj( int code ) {
        for( Emotion o: Emotion.values() ) {
            if( o.code == code ) {
                return o;
            }
        }
        // 未匹配时默认返回EMOTION3
        return EMOTION3;
    }
}
