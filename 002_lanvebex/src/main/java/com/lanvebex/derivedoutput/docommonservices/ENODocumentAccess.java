/*
 * Resolves the file type of one stream of one document. It calls a getStreamInfo method
 * reflectively on a document class loaded by name, maps the JSON reply onto GetStreamInfoResponse
 * with Jackson, and searches the results for the requested stream's "filetype" attribute through
 * getAttributeValue. Any failure is logged and returned as an empty string, so callers cannot tell
 * an error from a document without that attribute.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.dopojo.GetStreamInfoRequest;
import com.lanvebex.dopojo.GetStreamInfoResponse;
import com.lanvebex.dopojo.StreamInfo;
import com.lanvebex.dopojo.StreamInfoResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.json.JsonObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODocumentAccess
{
	private static final Logger	_log;

	static
	{
		_log = LoggerFactory.getLogger(ENODocumentAccess.class);
	}

	public String getDocumentStreamInfo(Context context, String arrDOCId, String streamId)
	{
		_log.debug("Inside getDocumentStreamInfo for doc {}", arrDOCId);

		// Stays empty unless some result, whose status is not "authoring not found", carries the
		// requested stream with a "filetype" attribute.
		String documentType = "";
		boolean includeTicket = false;

		boolean includeDelay = true;
		String[] arrayDocIds = new String[] { arrDOCId };
		GetStreamInfoRequest req = new GetStreamInfoRequest();
		GetStreamInfoResponse getStreamInfoResponse;

		req.addPhysicalid(arrDOCId);
		req.addStreamId(streamId);
		String mcsURL = null;

		_log.debug("arrDOCId = {}, includeTicket={} ,includeDelay={}, mcsURL={} ", arrayDocIds[0], includeTicket, includeDelay, mcsURL);
		try
		{
			 // The class is loaded by name at run time. A missing class, or a getStreamInfo method
			 // without the signature (Context, String[], String, boolean, boolean), throws here,
			 // is caught below and yields an empty string.
			 Class<?> classdocument = Class.forName("com.lanvebex.enovia.document.Document");
			 Method methodProcessDocument = classdocument.getMethod("getStreamInfo", Context.class, String[].class, String.class, boolean.class, boolean.class);
			 Object arglist[] = new Object[5];
			 arglist[0] = context;
			 arglist[1] = arrayDocIds;
			 arglist[2] = mcsURL;
			 arglist[3] = includeTicket;
			 arglist[4] = includeDelay;
			 // A new instance is made with the no-argument constructor on every call, and its
			 // reply is cast to a jakarta JsonObject.
			 JsonObject getStreamInfoJsonObject = (JsonObject) methodProcessDocument.invoke(classdocument.getDeclaredConstructor().newInstance(), arglist);

			_log.debug("Response of getStreamInfo  {}", getStreamInfoJsonObject.toString());

			// Unknown JSON properties are ignored, so extra fields in the reply do not break the
			// mapping into GetStreamInfoResponse.
			ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Convert JSON string to Object
			getStreamInfoResponse = mapper.readValue(getStreamInfoJsonObject.toString(), GetStreamInfoResponse.class);
			// Fetch StreamInfoResult Object values
			List<StreamInfoResult> list_StreamInfoResult = getStreamInfoResponse.getResults();
			_log.debug("StreamInfoResult : {} ", list_StreamInfoResult);
			// Each result that is not "authoring not found" overwrites documentType, even with an
			// empty value when the stream or key is absent, so the last such result decides.
			for (StreamInfoResult streamInfoResult : list_StreamInfoResult)
			{
				// get status
				String str_status = streamInfoResult.getStatus();
				if (!str_status.equalsIgnoreCase("authoring not found"))
				{
					List<StreamInfo> listStreamInfo = streamInfoResult.getStreaminfo();
					documentType = getAttributeValue(listStreamInfo, streamId, "filetype");
				}
				else
				{
					_log.warn("Doc {} not found, or has no 'authoring' stream", arrDOCId);
				}
			}
			_log.debug("DocumentType : {} ", documentType);
			return documentType;
		} catch (Exception exception)
		{
			_log.error("Error while getting source type from Document", exception);
			return "";
		}
	}

	/**
	 * Util method to get attributes value. Documents can have multiple streams.
	 * We need to know stream ID to get relevant attributes value
	 *
	 * @param listStreamInfo
	 *            object
	 * @param streamId
	 *            to be look up
	 * @param key
	 *            of Attribute to get respective value
	 * @return value of attribute
	 */
	private String getAttributeValue(List<StreamInfo> listStreamInfo, String streamId, String key)
	{
		String streamIDOfObject = "";
		String attrValue = "";
		// Stream ids compare case-insensitively, but attribute keys compare case-sensitively. If
		// several matching entries carry the key, the last value seen wins; when nothing matches,
		// the empty string is returned.
		for (StreamInfo strinfo : listStreamInfo)
		{
			streamIDOfObject = strinfo.getStreamId();

			_log.debug("Stream ID of Document : {} (requested was : {})", streamIDOfObject, streamId);

			if (streamIDOfObject.equalsIgnoreCase(streamId))
			{
				List<Map<String, String>> attributes = strinfo.getAttributes();
				for (Map<String, String> attributemap : attributes)
				{
					// Each attribute is a map with a "key" entry and a "value" entry, not a map
					// from attribute names to values.
					String att = attributemap.get("key");
					if (att.equals(key))
					{
						attrValue = attributemap.get("value");
					}

				}
			}

		}
		return attrValue;
	}

}
