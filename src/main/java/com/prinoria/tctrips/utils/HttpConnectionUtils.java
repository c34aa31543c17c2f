/*
 * Builds a Spring RestTemplate backed by an Apache HttpClient with the connection and read
 * timeouts from Constants. A Jackson JSON converter is appended to the template's default
 * converters. Each call creates a new template and client.
 */
package com.prinoria.tctrips.utils;

import java.util.List;

import org.apache.http.params.CoreConnectionPNames;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class HttpConnectionUtils {

	
	public static RestTemplate getRestTemplate() {
	    RestTemplate template = new RestTemplate();
	    HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
	    factory.getHttpClient().getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.CONNECTION_TIMEOUT);
	    factory.getHttpClient().getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.READ_TIMEOUT);
		template.setRequestFactory(factory);
	    // The Jackson converter is added last, so the default converters that come before it are
	    // tried first for a matching type.
	    List<HttpMessageConverter<?>> converters = template.getMessageConverters();
	    converters.add(new MappingJacksonHttpMessageConverter());
	    template.setMessageConverters(converters);
	    return template;
	}
}
