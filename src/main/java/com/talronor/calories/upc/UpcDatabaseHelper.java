/*
 * Looks up a product description for a UPC by posting an XML-RPC lookupUPC request to a remote
 * service. The request body is built by string concatenation, and the reply is scanned as plain
 * text for the description member instead of being parsed as XML.
 */
package com.talronor.calories.upc;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpcDatabaseHelper {
	private static final String REQUEST_XML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
		+ "<methodCall>"
		+ "<methodName>lookupUPC</methodName>" 
		+ "<params>" 
		+ "<param>" 
		+ "<value>" 
		+ "<string>";
	private static final String REQUEST_XML_SUFFIX = "</string>" 
		+ "</value>"
		+ "</param>"
		+ "</params>"
		+ "</methodCall>";
	private static final String RESPONSE_DESCRIPTION_PREFIX = "<member><name>description</name><value><string>";
	private static final String RESPONSE_DESCRIPTION_SUFFIX = "</string></value>";
	private static final DefaultHttpClient HTTP_CLIENT = new DefaultHttpClient();
	
	public static synchronized String getUpcDescription(String upc) {
		String description = null;
		try {
			// The UPC is placed between the fixed prefix and suffix exactly as given.
			String xml = REQUEST_XML_PREFIX + upc + REQUEST_XML_SUFFIX;
			String urlString = "http://www.upcdatabase.com/rpc";
			HttpPost httppost = new HttpPost(urlString);
			StringEntity entity = new StringEntity(xml);
			httppost.setEntity(entity);
			HttpResponse httpResponse = HTTP_CLIENT.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseStr = EntityUtils.toString(httpEntity);
			// Text search: a reply containing the prefix, then "Cola 12oz", then the suffix yields
			// "Cola 12oz". A reply without the prefix leaves the description null.
			int startIndex = responseStr.indexOf(RESPONSE_DESCRIPTION_PREFIX);
			if (startIndex != -1) {
				startIndex += RESPONSE_DESCRIPTION_PREFIX.length();
				// The search starts after the prefix, so the first closing tags following the
				// description mark its end.
				int endIndex = responseStr.indexOf(RESPONSE_DESCRIPTION_SUFFIX, startIndex);
				if (endIndex != -1) {
					description = responseStr.substring(startIndex, endIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return description;
	}
}
