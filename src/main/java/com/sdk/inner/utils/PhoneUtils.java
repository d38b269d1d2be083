/*
 * Checks whether a string has the form of a mainland China mobile number.
 */
package com.sdk.inner.utils;

import java.util.regex.PatternSyntaxException;

public class PhoneUtils {

    /**
     * 判断是否为合法的大陆手机号码：共11位，首位为1，第二位为2-9。
     *
     * @param phoneNum 手机号码字符串
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isChinaPhoneLegal(String phoneNum) throws PatternSyntaxException {
        String regExp = "[1][23456789]\\d{9}";
        // Both checks are evaluated because "|" does not short-circuit. A null input throws
        // NullPointerException.
        return !(!(11 == phoneNum.length()) | !(phoneNum.matches(regExp)));
    }
}
