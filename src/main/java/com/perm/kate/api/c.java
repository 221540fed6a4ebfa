package com.perm.kate.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class c {
    TreeMap<String, String> args = new TreeMap<String, String>();
    public String b;

    public c(String method_name) {
        this.b = method_name;
    }

    public void a(String param_name, String param_value) {
        if (param_value == null || param_value.length() == 0)
            return;
        args.put(param_name, param_value);
    }

    public void a(String param_name, Integer param_value) {
        if (param_value == null)
            return;
        args.put(param_name, String.valueOf(param_value));
    }

    public String a(boolean is_post) {
        String params = "";
        try {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                if (params.length() != 0)
                    params += "&";
                params += (entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }
}
