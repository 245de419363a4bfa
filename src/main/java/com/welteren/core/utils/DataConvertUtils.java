/*
 * Converts between delimited strings and lists to build database query parameters, using the
 * SignEnum value as the separator. Each method returns an empty result for null or empty input.
 * Any exception raised during conversion is wrapped in a RuntimeException.
 */
package com.welteren.core.utils;

import java.util.ArrayList;
import java.util.List;

public class DataConvertUtils {

    /**
     * @Title: getSqlStrByStr
     * @Description: TODO(向数据库输入原始的List<String>类型)
     * @return: String 返回的String类型去包参
     */
    public static String getSqlStrByStr(SignEnum signEnum, List<String> strLst) {
        // Wraps each item in single quotes and puts the separator after every item but the last.
        // With separator ',' the list [a, b'c] gives 'a','b''c'.
        String strPara = "";
        if (strLst != null)
            try {
                if (strLst.size() > 0) {
                    int count = 0;
                    for (String temporary : strLst) {
                        count++;
                        // 单引号转义, 防止SQL注入
                        String escaped = temporary == null ? null : temporary.replace("'", "''");
                        if (strLst.size() > 0 && count != strLst.size()) {
                            strPara += "'" + escaped + "'" + signEnum.getValue();
                        } else {
                            strPara += "'" + escaped + "'";
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("class:DataConvertUtils->method:getSqlStrByStr" + " String type conversion String type failure");
            }
        return strPara;
    }

    /**
     * @Title: getIntByStr
     * @Description: TODO(String类型按照分割符号获取到List<Integer>)
     * @return: List<Integer> 返回的Integer类型作为向数据库查询的参数
     */
    public static List<Integer> getIntByStr(SignEnum signEnum, String strs) {
        List<Integer> para = new ArrayList<Integer>();
        if (strs != null)
            try {
                if (strs.length() > 0) {
                    // String.split treats the separator as a regular expression and drops trailing
                    // empty pieces, so with ',' the text "1, 2,3," gives [1, 2, 3]. A piece that
                    // is not an integer, such as the empty piece in "1,,2", ends in the
                    // RuntimeException.
                    String str[] = strs.split(signEnum.getValue());
                    int len = str.length;
                    for (int i = 0; i < len; i++) {
                        para.add(Integer.valueOf(str[i].trim()));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("class:IntByStrUtils->method:getIntByStr" + " String type conversion integer type failure");
            }
        return para;
    }

    /**
     * @Title: getStrByInt
     * @Description: TODO(向数据库输入Integer)
     * @return: String 返回的String类型作为向数据库查询的参数
     */
    public static String getStrByInt(SignEnum signEnum, List<Integer> intLst) {
        String strPara = "";
        if (intLst != null)
            try {
                if (intLst.size() > 0) {
                    int count = 0;
                    for (Integer temporary : intLst) {
                        count++;
                        // The separator follows every element but the last, so [1, 2, 3] with ','
                        // gives 1,2,3. A null element is written as the text null.
                        if (intLst.size() > 0 && count != intLst.size()) {
                            strPara += "" + temporary + signEnum.getValue();
                        } else {
                            strPara += "" + temporary;
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("class:IntByStrUtils->method:getIntByStr" + " String type conversion integer type failure");
            }
        return strPara;
    }

    /**
     * @Title: getStrByStr
     * @Description: TODO(String类型按照分割符号获取到List<String>)
     * @return: List<String> 返回的String类型作为向数据库查询的参数
     */
    public static List<String> getStrByStr(SignEnum signEnum, String strs) {
        List<String> lst = new ArrayList<>();
        if (strs != null)
            try {
                if (strs.length() > 0) {
                    // Splits the same way as getIntByStr but keeps the trimmed pieces as strings.
                    // So "a, ,b" with ',' yields a, an empty string and b.
                    String str[] = strs.split(signEnum.getValue());
                    int len = str.length;
                    for (int i = 0; i < len; i++) {
                        lst.add(str[i].trim());
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("class:IntByStrUtils->method:getIntByStr" + " String type conversion integer type failure");
            }
        return lst;
    }

    /**
     * @Title: getStrByStr
     * @Description: TODO(向数据库输入相同类型)
     * @return: String 返回的String类型去包参
     */
    public static String getStrByStr(SignEnum signEnum, List<String> strLst) {
        String strPara = "";
        if (strLst != null)
            try {
                if (strLst.size() > 0) {
                    int count = 0;
                    for (String temporary : strLst) {
                        count++;
                        // No quoting is done here, and only the last element is trimmed; earlier
                        // ones are appended as they are. For example, [" a ", " b "] with ','
                        // gives " a ,b".
                        if (strLst.size() > 0 && count != strLst.size()) {
                            strPara += temporary + signEnum.getValue();
                        } else {
                            strPara += temporary.trim();
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("class:DataConvertUtils->method:getStrByStr" + " String type conversion String type failure");
            }
        return strPara;
    }
}
