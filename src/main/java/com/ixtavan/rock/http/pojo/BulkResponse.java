/*
 * Gson target for the bulk and all-toggles replies of the service.
 */
package com.ixtavan.rock.http.pojo;

import java.util.List;

/**
 * {"data": {"results": [Toggle, ...]}}
 */
public class BulkResponse {

    public Data data;

    public static class Data {
        public List<Toggle> results;
    }
}
