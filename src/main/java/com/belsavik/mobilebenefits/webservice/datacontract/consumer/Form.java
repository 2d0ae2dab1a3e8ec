package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
            body.append(encode(pair[0]))
                    .append('=')
                    .append(encode(pair[1] == null ? "" : pair[1]));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * URLEncoder's Charset form needs API 33; the app runs from API 21.
     */
    private static String encode(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
