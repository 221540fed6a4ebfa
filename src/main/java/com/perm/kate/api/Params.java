/*
 * Collects named arguments for one API method and joins them into a URL-encoded query string. The
 * arguments live in a TreeMap, so getParamsString emits them sorted by name. Both put overloads
 * drop null values, and the String one also drops empty strings, so those arguments never appear
 * in the output.
 */
package com.perm.kate.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class Params {
    TreeMap<String, String> args = new TreeMap<String, String>();
    public String method_name;

    public Params(String method_name) {
        this.method_name = method_name;
    }

    public void put(String param_name, String param_value) {
        if (param_value == null || param_value.length() == 0)
            return;
        args.put(param_name, param_value);
    }

    public void put(String param_name, Integer param_value) {
        if (param_value == null)
            return;
        args.put(param_name, String.valueOf(param_value));
    }

    public String getParamsString(boolean is_post) {
        String params = "";
        try {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                if (params.length() != 0)
                    params += "&";
                // Only values are encoded, as UTF-8, and pairs are joined with "&": {a=1, q=x y}
                // gives "a=1&q=x+y".
                params += (entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }
}
