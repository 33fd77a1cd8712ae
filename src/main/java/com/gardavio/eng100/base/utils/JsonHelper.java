/*
 * Converts between JSON text and Java objects with Gson, and scans a top-level JSON object for one
 * key with Gson's streaming JsonReader. Every call builds its own Gson or reader, so no state is
 * shared. Some methods let Gson's exceptions reach the caller, while parseJsonArray,
 * getJsonStringValue and getJsonValuePath catch failures and return an empty or partial result.
 * Two helpers escape text for JSON built by hand.
 */
package com.gardavio.eng100.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import org.json.JSONObject;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {
	public static <T> T fromJson(String json, Class<T> classOfT) {
		// 使用宽松模式解析
		Gson gson = new GsonBuilder().create();
		// A lenient reader accepts relaxed syntax such as unquoted names and single-quoted
		// strings.
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.setLenient(true);
		return gson.fromJson(reader, classOfT);
	}

	public static <T> T fromJsonType(String json, Type typeOfT) {
		// 使用宽松模式解析
		Gson gson = new GsonBuilder().create();
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.setLenient(true);
		return gson.fromJson(reader, typeOfT);
	}

	public static <T> String toJson(T src) {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(src);
	}
	
	public static Map<String, String> jsonToMap(String jsonString) {
		Gson gson = new GsonBuilder().create();
		// Scalar values such as numbers come back as their text, and an object or array value
		// makes Gson throw.
		return gson.fromJson(jsonString, new TypeToken<Map<String, String>>() {}.getType());
	}
	
	public static String mapToJson(Map<String, String> map) {
		return new GsonBuilder().create().toJson(map);
	}

	public static  <T> List<T> parseJsonArray(String jsonString, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			// Catches non-array input or an element that cannot be converted and returns the
			// elements converted so far instead of throwing.
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			for(JsonElement element : array) {
				list.add(gson.fromJson(element, clazz));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @param strJSON json字符串
	 * @param strValueName 值名称
	 * @return String 根据给出的值名称获取json字符串中的值
	 */
	public static String getJsonStringValue(String strJSON, String strValueName) {
		JsonReader rdTmp = new JsonReader(new StringReader(strJSON));
		try {
			// Searches only the top-level keys of an object, and the first match wins. A missing
			// key, non-object input, or a value that is an object or array all give an empty
			// string, which cannot be told apart from an empty value.
			rdTmp.beginObject();
			while (rdTmp.hasNext()) {
				if (strValueName.equals(rdTmp.nextName()))
					return rdTmp.nextString();
				rdTmp.skipValue();
			}

			rdTmp.endObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rdTmp = null;
		return "";
	}

	/**
	 * @param strJSON json字符串
	 * @param strValueName 值名称
	 * @return String 根据给出的值名称获取其在json字符串中的路径
	 */
	public static String getJsonValuePath(String strJSON, String strValueName) {
		JsonReader rdTmp = new JsonReader(new StringReader(strJSON));
		try {
			rdTmp.beginObject();
			while (rdTmp.hasNext()) {
				if (strValueName.equals(rdTmp.nextName()))
					return rdTmp.getPath();
				rdTmp.skipValue();
			}

			rdTmp.endObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rdTmp = null;
		return "";
	}

	/**
	 * Unlike parseJsonArray, a conversion failure propagates to the caller. The array's element
	 * order is kept.
	 */
	public static <T> List<T> fromJsonArray(JsonArray jsonArray, Class<T> type) {
		Gson gson = new GsonBuilder().create();
		Iterator it = jsonArray.iterator();
		List<T> items = new ArrayList<T>();
		while(it.hasNext()) {
			JsonElement element = (JsonElement)it.next();
			T item = gson.fromJson(element, type);
			items.add(item);
		}
		return items;
	}

	/**
	 * Escapes backslashes and double quotes so the value can stand inside a JSON string built by
	 * hand; null gives "null".
	 */
	public static String escape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Escapes text as JSON string content, JSONObject.quote without its surrounding quotes. Unlike
	 * escape, control characters such as a line break are escaped too.
	 */
	public static String quoteContent(String text) {
		String quoted = JSONObject.quote(text);
		// Strips the first and last character, which JSONObject.quote sets to double quotes.
		return quoted.substring(1, quoted.length() - 1);
	}
}
