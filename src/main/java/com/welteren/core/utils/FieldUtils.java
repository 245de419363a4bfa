/*
 * Reflects over an object's declared fields to list their names or to build a JSONObject or a Map.
 * Gson turns maps, JSON text and JSON arrays into instances of a given class, and turns an object
 * into JSON. Only fields declared on the runtime class itself are read, not inherited ones, and a
 * field named serialVersionUID in any letter case is skipped. Most methods catch exceptions,
 * report them, and return the result built so far or a fixed default.
 */
package com.welteren.core.utils;

import android.util.Log;

import androidx.appcompat.widget.l_2;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldUtils {

    private final static String TAG = "FieldUtils";

    /**
     * @Title: convertBeanKey
     * @Description: TODO(反射Bean获取到Key的集合,返回结果为List)
     * @param obj 任意的类型
     * @return List<String> 返回类的字段名/属性
     */
    public static List<String> convertBeanKey(Object obj) {
        // The result order follows getDeclaredFields, which the Java API does not guarantee to be
        // declaration order.
        List<String> lstString = new ArrayList<String>();
        try {
            if (l_2.l0(obj))
                return lstString;
            Field fields[] = obj.getClass().getDeclaredFields();
            int len = fields.length;
            for (int i = 0; i < len; i++) {
                String fieldName = fields[i].getName();
                if ("serialVersionUID".equalsIgnoreCase(fieldName))
                    continue;
                lstString.add(fieldName);
            }
        } catch (Exception e) {
            Log.e(TAG, "object field convert Map(key/value) failure");
        }
        return lstString;
    }

    /**
     * @param obj
     * @Title: convertJsonByBean
     * @Description: TODO(反射Bean获取到的字段和值获取到JSONObject对象)
     * @return: JSONObject 返回封装好的JSONObject对象
     */
    public static JSONObject convertJsonByBean(Object obj) {
        JSONObject jsonObj = new JSONObject();
        if (l_2.l0(obj))
            return jsonObj;
        try {
            Field fields[] = obj.getClass().getDeclaredFields();
            int len = fields.length;
            for (int i = 0; i < len; i++) {
                Field fld = fields[i];
                if ("serialVersionUID".equalsIgnoreCase(fld.getName()))
                    continue;
                // Access is opened only for the read, and the earlier accessibility flag is
                // restored right after. This lets private fields be read without leaving them
                // accessible.
                boolean flag = fld.isAccessible();
                fld.setAccessible(true);
                // Only a value that isGenericType accepts is added below. A Long, Short,
                // Character, collection or nested bean is left out of the JSON without notice.
                Object obj_ = fld.get(obj);
                fld.setAccessible(flag);
                // A value for which the l_2.l0 check holds is written as an empty string rather
                // than left out.
                if (l_2.l0(obj_)) {
                    jsonObj.accumulate(fld.getName(), "");
                    continue;
                }
                //目前只提供通用类型(基本类型+String类型+Date类型)作为类字段强制转换的参考类型
                if (isGenericType(obj_))
                    jsonObj.accumulate(fld.getName(), obj_);
            }
        } catch (Exception e) {
            Log.e(TAG, "object field convert searchBean[] failure");
        }
        return jsonObj;
    }

    /**
     * @param jsonObj
     * @Title: convertObjectByJson
     * @Description: 打印类字段的泛型类型, 并创建该类的新实例
     * @return: Object 新建的实例, 失败时为null
     */
    public static Object convertObjectByJson(Class clazz, String jsonObj) {
        // Prints each declared field's generic type, such as java.util.List<java.lang.String>, to
        // standard output. It then creates an instance through the no-argument constructor. Any
        // failure, such as a class with no accessible no-argument constructor, returns null.
        Object obj = null;
        try {
            Field[] fds = clazz.getDeclaredFields();
            int len = fds.length;
            for (int i = 0; i < len; i++) {
                Field fld = fds[i];
                boolean flag = fld.isAccessible();
                fld.setAccessible(true);
                Type type = fld.getGenericType();
                System.out.println(type.toString());
                fld.setAccessible(flag);
            }
            obj = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * @Title: convertMapFieldsByBean
     * @Description: 条件:Key转换以类字段名称为键,类字段值为value获取到Map<String,Object>集合
     * @param obj 任意类型类
     * @return: Map<String, Object> 返回转换好的Map对象
     */
    public static Map<String, Object> convertMapFieldsByBean(Object obj) {
        Map<String, Object> mapFieldsSets = new HashMap<String, Object>();
        if (l_2.l0(obj))
            return mapFieldsSets;
        Field fieldss[] = obj.getClass().getDeclaredFields();
        int len = fieldss.length;
        for (int i = 0; i < len; i++) {
            Field fielded = fieldss[i];
            String fieldName = fielded.getName();
            if ("serialVersionUID".equalsIgnoreCase(fieldName))
                continue;
            // The try wraps each field separately, so a field that fails to read is logged and
            // skipped while the rest are still collected. Null values are stored as null, unlike
            // in convertJsonByBean.
            try {
                boolean flag = fielded.isAccessible();
                fielded.setAccessible(true);
                Object obj_ = fielded.get(obj);
                fielded.setAccessible(flag);
                mapFieldsSets.put(fieldName, obj_);
            } catch (Exception e) {
                Log.e(TAG, "object field convert Map(key/value) failure");
            }
        }
        return mapFieldsSets;
    }

    /**
     * @param clzss 类Class对象
     * @param mp    map类Map对象
     * @Title: convertBeanByMap
     * @Description: TODO(map转换到类)
     * @return: Object 返回封装好的Bean对象
     */
    public static Object convertBeanByMap(Class clzss, Map<String, Object> mp) {
        // Starts as a plain Object. So an input for which the l_2.l0 check holds, or any failure
        // during conversion, returns an Object rather than null or an instance of clzss.
        Object obj = new Object();
        try {
            if (l_2.l0(mp))
                return obj;
            // The map passes through a JSONObject and its text before Gson maps it onto clzss. Map
            // keys therefore have to match the target's field names to be filled.
            JSONObject jsonObj = new JSONObject(mp);
            Gson gson = new Gson();
            obj = gson.fromJson(jsonObj.toString(), clzss);
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  map convert Bean object failure");
        }
        return obj;
    }

    /**
     * @param strJson json字符串
     * @param clzss   Class类对象
     * @Title: convertBeanByJson
     * @Description: TODO(json转换到类)
     * @return: Object 返回封装好的Bean对象
     */
    public static Object convertBeanByJson(Class clzss, String strJson) {
        // Returns null when either check holds or when Gson fails, for example on malformed JSON.
        Object obj = null;

        try {
            if (l_2.l0(clzss) || l_2.l0(strJson)) {
                return obj;
            }
            Gson gson = new Gson();
            obj = gson.fromJson(strJson.toString(), clzss);
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
        }
        return obj;
    }

    /**
     * json数组字符串转换为类对象列表
     */
    public static List<?> convertBeanByJsonArr(Class c, String strJson) {
        List<Object> lst = new ArrayList<Object>();
        try {
            if (l_2.l0(strJson)) {
                return lst;
            }
            JSONArray jsa = new JSONArray(strJson);
            for (int i = 0; i < jsa.length(); i++) {
                // getJSONObject throws for an element that is not an object. The catch then
                // returns a list holding only the elements converted before it.
                JSONObject jsonObj = jsa.getJSONObject(i);
                Gson gson = new Gson();
                lst.add(gson.fromJson(jsonObj.toString(), c));
            }
        } catch (Exception e) {
            Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
        }
        return lst;
    }

    /**
     * Decides which field values convertJsonByBean writes.
     */
    private static Boolean isGenericType(Object jo) {
        if (jo instanceof Integer)
            return true;
        else if (jo instanceof String)
            return true;
        else if (jo instanceof Double)
            return true;
        else if (jo instanceof Float)
            return true;
        else if (jo instanceof Byte)
            return true;
        else if (jo instanceof Boolean)
            return true;
        else if (jo instanceof Date)
            return true;
        return false;
    }

    /**
     * 转换对象为字符串json
     *
     * @param obj 对象
     * @return string object Json
     */
    public static String convertObject(Object obj) {
        String strResult = null;
        try {
            Gson gson = new Gson();
            // Gson writes a null obj as the text null. This method returns null only when
            // serialization throws.
            strResult = gson.toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return strResult;
    }
}
