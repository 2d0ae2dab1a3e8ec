package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key and value pairs, posted form-urlencoded. A key may repeat.
 */
public class Form implements Serializable
{
    private final List<String[]> keyValuePairs = new ArrayList<>();

    public void addKeyValuePair(String key, String value)
    {
        keyValuePairs.add(new String[] { key, value });
    }

    /**
     * The pairs of the first form, then those of the second. A null form adds nothing.
     */
    public static Form concat(Form first, Form second)
    {
        Form form = new Form();
        if (first != null)
            form.keyValuePairs.addAll(first.keyValuePairs);
        if (second != null)
            form.keyValuePairs.addAll(second.keyValuePairs);
        return form;
    }

    public byte[] toByteArray()
    {
        StringBuilder body = new StringBuilder();
        for (String[] pair : keyValuePairs)
        {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(pair[0], StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], StandardCharsets.UTF_8));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
