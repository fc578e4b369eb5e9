// Stand-in for xUtils 2 RequestParams (com.lidroid.xutils.http): body parameters of a request; a
// form body, or multipart when a File is added (built by Apache HttpClient/HttpMime).
package com.lidroid.xutils.http;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams
{
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value)
	{
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file)
	{
		fileParams.add(new Object[] { name, file });
	}

	public HttpEntity getEntity()
	{
		if (fileParams.isEmpty())
		{
			// With no parameters this still gives an empty form body, where xUtils gives no
			// entity.
			return new UrlEncodedFormEntity(bodyParams, Consts.UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		for (NameValuePair pair : bodyParams)
		{
			builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
		}
		for (Object[] file : fileParams)
		{
			builder.addBinaryBody((String) file[0], (File) file[1]);
		}
		return builder.build();
	}
}
