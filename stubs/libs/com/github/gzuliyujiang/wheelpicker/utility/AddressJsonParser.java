// Stand-in for AndroidPicker WheelPicker (not served here): reads a JSON array of provinces, each with its cities, each with its
// counties, under the field names set on the Builder.
package com.github.gzuliyujiang.wheelpicker.utility;

import android.util.Log;

import com.github.gzuliyujiang.wheelpicker.contract.AddressParser;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddressJsonParser implements AddressParser {
    private final Builder fields;

    private AddressJsonParser(Builder fields) {
        this.fields = fields;
    }

    /** An unreadable file gives an empty list. */
    @Override
    public List<ProvinceEntity> parseData(String text) {
        List<ProvinceEntity> provinces = new ArrayList<>();
        try {
            JSONArray provinceArray = new JSONArray(text);
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject province = provinceArray.getJSONObject(i);
                List<CityEntity> cities = new ArrayList<>();
                JSONArray cityArray = province.optJSONArray(fields.provinceChildField);
                for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
                    JSONObject city = cityArray.getJSONObject(j);
                    List<CountyEntity> counties = new ArrayList<>();
                    JSONArray countyArray = city.optJSONArray(fields.cityChildField);
                    for (int k = 0; countyArray != null && k < countyArray.length(); k++) {
                        JSONObject county = countyArray.getJSONObject(k);
                        counties.add(new CountyEntity(county.optString(fields.countyCodeField),
                                county.optString(fields.countyNameField)));
                    }
                    cities.add(new CityEntity(city.optString(fields.cityCodeField), city.optString(fields.cityNameField),
                            counties));
                }
                provinces.add(new ProvinceEntity(province.optString(fields.provinceCodeField),
                        province.optString(fields.provinceNameField), cities));
            }
        } catch (JSONException e) {
            Log.e("AddressJsonParser", "Bad address data", e);
            provinces.clear();
        }
        return provinces;
    }

    public static class Builder {
        private String provinceCodeField = "code";
        private String provinceNameField = "name";
        private String provinceChildField = "children";
        private String cityCodeField = "code";
        private String cityNameField = "name";
        private String cityChildField = "children";
        private String countyCodeField = "code";
        private String countyNameField = "name";

        public Builder provinceCodeField(String field) {
            provinceCodeField = field;
            return this;
        }

        public Builder provinceNameField(String field) {
            provinceNameField = field;
            return this;
        }

        public Builder provinceChildField(String field) {
            provinceChildField = field;
            return this;
        }

        public Builder cityCodeField(String field) {
            cityCodeField = field;
            return this;
        }

        public Builder cityNameField(String field) {
            cityNameField = field;
            return this;
        }

        public Builder cityChildField(String field) {
            cityChildField = field;
            return this;
        }

        public Builder countyCodeField(String field) {
            countyCodeField = field;
            return this;
        }

        public Builder countyNameField(String field) {
            countyNameField = field;
            return this;
        }

        public AddressJsonParser build() {
            return new AddressJsonParser(this);
        }
    }
}
