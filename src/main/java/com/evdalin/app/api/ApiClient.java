package com.evdalin.app.api;

import com.evdalin.app.views.Constants;
import com.google.gson.Gson;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Base of the API clients: posts a form to the server and reads its JSON answer with Gson.
 * The system property evdalin.api, when set, replaces Constants.ROOT_URL as the base address.
 */
public abstract class ApiClient {

    public static final String ROOT_URL_PROPERTY = "evdalin.api";

    private final RestTemplate restTemplate = new RestTemplate(true);
    private final Gson gson = new Gson();

    /**
     * Fields come as name, value pairs; a null value is left out. A File value makes the form
     * multipart, with the file's own bytes as that part.
     */
    protected <T> T post(String path, Type type, Object... fields) {
        return post(false, path, type, fields);
    }

    /** With multipart true the form goes as multipart/form-data, with or without a File. */
    protected <T> T post(boolean multipart, String path, Type type, Object... fields) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
        for (int i = 0; i < fields.length; i += 2) {
            Object value = fields[i + 1];
            if (value instanceof File) {
                value = new FileSystemResource((File) value);
            }
            if (value != null) {
                form.add((String) fields[i], value);
            }
        }
        HttpHeaders headers = new HttpHeaders();
        if (multipart) {
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        }
        String root = System.getProperty(ROOT_URL_PROPERTY, Constants.ROOT_URL);
        return gson.fromJson(restTemplate.postForObject(root + path, new HttpEntity<Object>(form, headers),
                String.class), type);
    }
}
