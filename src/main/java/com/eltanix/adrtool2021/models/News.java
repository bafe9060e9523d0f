/*
 * News items are built from a JSON array or a database cursor row, and Lombok supplies the
 * accessors and builder. JSON items go through Gson with a custom Boolean adapter. Cursor rows are
 * read by fixed column position, with the stored title and text Base64-decoded. The builder throws
 * NullPointerException if id, title, text or state is null.
 */
package com.eltanix.adrtool2021.models;

import android.database.Cursor;

import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.news.BooleanTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
public class News {

    @NonNull
    private Long id;
    private String language;
    @NonNull
    private String title;
    @NonNull
    private String text;
    private Long startDate;
    private Long endDate;
    private Long readDate;
    @NonNull
    private Boolean state;


    /**
     * A null array gives an empty list rather than null, and items keep the array's order; a
     * non-object element makes getJSONObject throw JSONException.
     */
    public static List<News> getNews(JSONArray jsonArray) throws JSONException {

        List<News> newsList = new ArrayList<>();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                newsList.add(toNews(jsonArray.getJSONObject(i)));
            }
        }
        return newsList;
    }

    private static News toNews(JSONObject jsonObject) {

        // The org.json object is re-serialized to a string and parsed into a Gson tree so Gson can
        // map it onto the fields by name, with Boolean fields read through BooleanTypeAdapter.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonObject.toString());

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        Gson gson = builder.create();

        return gson.fromJson(jsonElement, News.class);
    }

    /**
     * Columns 0 to 7 must follow the field order here; state is true only when column 7 holds the
     * string "1", so "0" or "true" both give false.
     */
    public static News toNews(Cursor cursor) {
        // @formatter:off
        return builder()
                .id(cursor.getLong(0))
                .language(cursor.getString(1))
                .title(Utils.base64Decode(cursor.getString(2)))
                .text(Utils.base64Decode(cursor.getString(3)))
                .startDate(cursor.getLong(4))
                .endDate(cursor.getLong(5))
                .readDate(cursor.getLong(6))
                .state(cursor.getString(7).equals("1"))
                .build();
        // @formatter:on
    }

}
