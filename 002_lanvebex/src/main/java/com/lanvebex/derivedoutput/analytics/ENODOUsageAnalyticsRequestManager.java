/*
 * Sends one usage record per derived-output job to an analytics upload service over HTTPS. On
 * every call, insertData reloads the host name, pod address and cluster from a YAML file and
 * returns quietly when no host name is available. It then copies the job's ids, formats, status
 * and parsed timestamps into an ENODOAnalyticsRequest, serializes it with Jackson and posts it as
 * one part of a multipart body. Failures inside the send, from a bad date to a reply outside 2xx,
 * are logged rather than passed to the caller.
 */
package com.lanvebex.derivedoutput.analytics;

import com.lanvebex.dopojo.ENODerivedOutputJob;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODOUsageAnalyticsRequestManager {
	
	private static final Logger _log = LoggerFactory.getLogger(ENODOUsageAnalyticsRequestManager.class);
		
	/**
	 * Filled by loadProperties on each insertData call; a failed reload keeps the previous call's
	 * values, which start empty.
	 */
	private String podDNSURL="",podIP="",clusterID = "";
	
	public void insertData(ENODerivedOutputJob djob, String tenantid) {
		_log.debug("DFCUsageAnalytics Insert Data - started tenant {}, Job {}", tenantid, djob );
		
		try {

			// When the file cannot be read on a first call, the host name stays empty and the
			// method returns below without sending.
			loadProperties();
			// If podDNSURL is empty, there is no way to push analytics data to ENO Analytics Service
			if (podDNSURL.isEmpty()) {
				return;
			}
			
			
			int i=0;
			
			ObjectMapper mapper = new ObjectMapper();
			List<ENODOAnalyticsRequest> requestJsonList = new ArrayList<>();
			
			ENODOAnalyticsRequest oneJob = new ENODOAnalyticsRequest();
			oneJob.setR_timestamp(System.currentTimeMillis());
			oneJob.setSource__address(podIP);
			oneJob.setEvent__id(djob.getJobPhysicalid());
			oneJob.setEvent__start(System.currentTimeMillis());
			
			oneJob.setTenant__id(tenantid);
			String ipStreamId = djob.getInputStreamId();
			String opStreamId = djob.getOutputStreamId();
			String objectType ="Part";
			// Any family type other than Drawing, compared ignoring case, is reported as Part.
			if (djob.getFamilyType().equalsIgnoreCase("Drawing")) {
				objectType = "Drawing";
			}
			
			oneJob.setSource__format(djob.getJobSource()); 
			oneJob.setTarget__format(djob.getJobTarget()); 
			oneJob.setSource__stream__id(ipStreamId);
			oneJob.setTarget__stream__id(opStreamId);
			oneJob.setSource__object__type(objectType);
			oneJob.setConversions__id(djob.getJobPhysicalid());
			oneJob.setCluster__id(clusterID);
			oneJob.setSource__service("3DSpace");
			oneJob.setTarget__service("3DSpace");
			oneJob.setSource__format_owner(djob.getCategory());
			boolean hasData = true;
			// Each job time must match the pattern in getTime; otherwise ParseException reaches
			// the outer catch and nothing is sent.
			oneJob.setDate__creation(getTime(djob.getJobCreationTime()));
			oneJob.setDate__start(getTime(djob.getJobStartTime()));
			oneJob.setDate__end(getTime(djob.getJobEndTime()));
			oneJob.setConversion__status(djob.getJobStatus().toString().toUpperCase());
			
			//Add job to jsonlist.
			requestJsonList.add(oneJob);
				
			//at this moment there list will not be empty but to keep the code bulletproof we keep it
			if (hasData==true) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				
				// The lambda needs an effectively final counter, hence the AtomicInteger. With the
				// single entry, the part is named usage0 and its file is probepayload0.json.
				AtomicInteger index = new AtomicInteger(0);
				requestJsonList.forEach(entry -> {
					String json = null;
					try {
						json = mapper.writeValueAsString(entry);
					} catch (JsonProcessingException e) {
						_log.error("{}|{}| Error while parsing input json ",tenantid , djob.getJobPhysicalid(),e);
					}
					_log.trace("{}|{}| Parsed JSON String - {}",tenantid,djob.getJobPhysicalid(), json );
					byte conjBytes[] = json.getBytes(StandardCharsets.UTF_8);
					builder.addBinaryBody("usage"+index, conjBytes, ContentType.APPLICATION_JSON, "probepayload"+index+".json");
					index.incrementAndGet();
				});
			
				String URI_BASE = "https://";
				
				HttpEntity req = builder.build();
				String uploadURL = URI_BASE+podDNSURL+"/upload";
				_log.debug("ENODOUsageAnalyticsRequestManager uploadURL = {}",uploadURL);
				HttpPost request = new HttpPost(uploadURL);
				request.setEntity(req);
				// The client is closed when the block ends, including on the early return for a
				// failed status.
				try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
					_log.debug("{}|{}| DFCUsageAnalytics Upload URL: {} ;  Body: {}",tenantid,djob.getJobPhysicalid(),request.getURI(),EntityUtils.toString(request.getEntity()));
					// The response is not closed; a status outside 2xx is logged as a failure.
					CloseableHttpResponse response = httpClient.execute(request);
					_log.debug("{}|{}| DFCUsageAnalytics reponse status: {} ; Body: {}",tenantid,djob.getJobPhysicalid(),response.getStatusLine().getStatusCode(),EntityUtils.toString(response.getEntity()));
					// Integer division keeps only the status class: 204 / 100 is 2 and passes,
					// while 404 / 100 is 4 and is logged as a failure.
					if (response.getStatusLine().getStatusCode() / 100 != 2) {
						_log.error("{}|{}| DFCUsageAnalytics Data insertion into Analytics failed with status {}",tenantid , djob.getJobPhysicalid(), response.getStatusLine().getStatusCode());
						return;
					}
				}
				_log.info("{}|{}| DFCUsageAnalytics Data insertion into Analytics success ",tenantid , djob.getJobPhysicalid() );
		
			} else {
				
				_log.info("Data is not available in the Database");

			}
		
		} catch (Exception e) {
			_log.error("{}|{}| DFCUsageAnalytics Exception - insertData call to Usage Analytics : ",tenantid,djob.getJobPhysicalid(),e);

		}
	}
	
	
	/**
	 * A new SimpleDateFormat per call avoids sharing one instance across threads. Parsing uses the
	 * default time zone and locale, so the AM/PM marker must be in that locale. A result of
	 * exactly 0, the epoch itself, is rejected.
	 */
	private long getTime(final String transTime) throws ParseException {
		// job timestamps carry an AM/PM marker
		String timeformat = "MM/dd/yyyy hh:mm:ss a";
		final SimpleDateFormat dateFormat = new SimpleDateFormat(timeformat);
		final long dateTime = dateFormat.parse(transTime).getTime();
		_log.debug("Date is : {}",dateTime);
		if (dateTime == 0)
			throw new DateTimeException("Date is not correct");
		return dateTime;
		
	}
	
	/**
	 * Reads YAML as Java properties, which works only for simple key: value lines. A missing key
	 * throws NullPointerException on trim, leaving the values before it set.
	 */
	private void loadProperties() {
    	
    	Properties prop = new Properties();   
    	
        try {
        	
        	// the hard-coded file should exist in POD 
        	File yamlFile = new File("/etc/pod/supervision.yaml");
            //Reads properties file
            try (FileReader reader = new FileReader(yamlFile)) {
            	prop.load(reader);
            }
            // Properties.load splits a line such as pod_dns_name: value at the colon; trim drops
            // any trailing spaces it keeps.
            podDNSURL = 	prop.getProperty("pod_dns_name").trim();
			podIP = 	prop.getProperty("pod_public_ip").trim();
			clusterID =  prop.getProperty("cluster").trim();
        } catch (Exception e) {
        	_log.error("loadProperties : Error while reading file : supervision.yaml ", e);
        }
    }

}
