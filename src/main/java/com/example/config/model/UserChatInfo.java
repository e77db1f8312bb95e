package com.example.config.model;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's chat bookkeeping, stored in table "USER_CHAT_INFO". fe_data holds one author id per
 * free message spent on that author, so the count of an id is the number of free messages used.
 */
public class UserChatInfo {

    private Long id;
    /** Stored as a JSON array of strings in column FE_DATA; null stays null. */
    private List<String> fe_data;

    public UserChatInfo() {
    }

    /** Used by UserChatInfoDao.readEntity; the arguments follow the column order. */
    public UserChatInfo(Long id, List<String> fe_data) {
        this.id = id;
        this.fe_data = fe_data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getFe_data() {
        return fe_data;
    }

    public void setFe_data(List<String> fe_data) {
        this.fe_data = fe_data;
    }

    /** Turns fe_data into the text of column FE_DATA and back, e.g. ["12","12","40"]. */
    public static class StringListConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(databaseValue);
                List<String> list = new ArrayList<String>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.isNull(i) ? null : array.getString(i));
                }
                return list;
            } catch (JSONException e) {
                // Not written by convertToDatabaseValue: start over with an empty list.
                return new ArrayList<String>();
            }
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (String s : entityProperty) {
                array.put(s);
            }
            return array.toString();
        }
    }
}
