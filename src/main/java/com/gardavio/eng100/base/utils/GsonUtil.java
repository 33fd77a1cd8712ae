/*
 * Converts between JSON text and Java objects, maps and lists with Gson, and pulls single
 * top-level values out of a JSON object by streaming. Each call builds its own Gson instance, so
 * no parser state is shared between calls. The key lookups read the object one name at a time and
 * skip the values that do not match. They return an empty string when the key is absent or the
 * JSON cannot be read.
 */
package com.gardavio.eng100.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GsonUtil {

	public static <T> T json2Bean(String jsonString, Class<T> t) {
		Gson gson = new GsonBuilder().create();
		JsonReader jsonReader = new JsonReader(new StringReader(jsonString));
		// Lenient mode lets the reader accept input that strict JSON rejects, such as unquoted
		// names or single-quoted strings.
		jsonReader.setLenient(true);
		return gson.fromJson(jsonReader, t);
	}
	
	public static <T> T json2Bean(String jsonString,Type t) {
		Gson gson = new GsonBuilder().create();
		JsonReader jsonReader = new JsonReader(new StringReader(jsonString));
		jsonReader.setLenient(true);
		return gson.fromJson(jsonReader, t);
	}

	public static <T> String bean2Json(T t) {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(t);
	}

	public static Map<String, String> json2Map(String jsonString) {
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(jsonString, new TypeToken<Map<String, String>>() {
		}.getType());
	}

	public static String map2Json(Map<String, String> map) {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(map);
	}

	/**
	 * Converts each array element on its own. If parsing fails or any element fails, the error is
	 * logged and the elements converted before it are returned, which may be an empty list.
	 */
	public static <T> List<T> parseJsonArrayWithGson(String jsonData,
			Class<T> cls) {
		List<T> dataList = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonArray array = new JsonParser().parse(jsonData)
					.getAsJsonArray();
			for (JsonElement el : array) {
				dataList.add(gson.fromJson(el, cls));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * 解析json，根据key获取value
	 * @param json json字符串
	 * @param key 键
	 * @return 根据key获取的值
	 */
	public static String getJsonValue(String json, String key){
		JsonReader jsonReader = new JsonReader(new StringReader(json));
		try {
			jsonReader.beginObject();
			// Only top-level names are examined, and the values of other keys, nested objects
			// included, are skipped whole. A key that exists only inside a nested object is
			// therefore not found.
			while(jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (key.equals(name)) {
					// nextString also accepts a number and returns its text. An object, array,
					// boolean or null value throws instead, and the method then returns an empty
					// string.
					return jsonReader.nextString();
				}
				jsonReader.skipValue();
			}
			jsonReader.endObject();

			// Reached only when the key was absent, so the result is empty.
			json = "";
		} catch (Exception e) {
			e.printStackTrace();
			json = "";
		}
		return json;
	}

	public static String getJsonObjectValue(String json, String key){
		JsonReader jsonReader = new JsonReader(new StringReader(json));
		try {
			jsonReader.beginObject();
			while(jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (key.equals(name)) {
					// Returns the matched key's value as JSON text, such as {"a":1}.
					return new JsonParser().parse(jsonReader).toString();
				}
				jsonReader.skipValue();
			}
			jsonReader.endObject();

			json = "";
		} catch (Exception e) {
			e.printStackTrace();
			json = "";
		}
		return json;
	}

	/**
	 * json数组转为bean列表
	 * @param jsonArray json数组
	 * @param <T> json数组中的bean
	 * @return 转换得到的bean列表
	 */
	public static <T> List<T> parseJsonArrayToBeanList(JsonArray jsonArray, Class<T> clazz){
		// Unlike parseJsonArrayWithGson, nothing is caught here, so a failed element conversion
		// propagates to the caller.
		Gson gson = new GsonBuilder().create();
		Iterator<JsonElement> it = jsonArray.iterator();
		List<T> beans = new ArrayList<>();
		while(it.hasNext()){
			JsonElement e = it.next();
			T bean = gson.fromJson(e,clazz);
			beans.add(bean);
		}

		return beans;
	}

}
