/*
 * Calls the platform's REST services over HTTP for one matrix Context, and keeps the server
 * session alive through cookies and CAS proxy tickets. A caller first resolves a base URL with
 * getServiceUrl. That call also sets the host and servicePath fields, which key every cookie cache
 * entry, so it must come before any cookie save or restore. The caller then builds a request with
 * a create method, may add a CSRF token, and runs it through execute, JsonExecute or
 * JsonArrayExecute, all of which go through executenew and sendReq. On a 302, sendReq drops the
 * cached cookie values, appends a fresh proxy ticket and sends the request once more. After each
 * successful response, the JSESSIONID and SERVERID values are copied into an ENOHttpSessionCache,
 * from which setCookieFromSession can later put them back into the cookie store instead of
 * fetching a new ticket.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.registry.client.RegistryClientException;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance has its own cookie store, its own lazily built HTTP client and its own record of
 * the last resolved service, so two instances share no connection or cookie state; the fields are
 * read and written without synchronization.
 */
public class ENODORestServiceManager {

    private static final Logger _log = LoggerFactory.getLogger(ENODORestServiceManager.class);
    // timeout in milli seconds
    private static final int timeout = 300000;
    /**
     * Joins a prefix and a suffix into session cache keys: a service name and URL give
     * "3DSpace_URL", and a host and JSESSIONID give host_JSESSIONID.
     */
    private static final String SEPARATOR = "_";

    /**
     * Cookie names copied between the cookie store and the session cache; SERVERID is always read
     * and written at path "/".
     */
    public static final String JSESSIONID = "JSESSIONID";
    public static final String SERVERID = "SERVERID";
    public static final String URL = "URL";
    /**
     * Root path: the starting servicePath, the fallback when a URL path has no second segment, and
     * the path given to SERVERID cookies.
     */
    private static final String PATH = "/";
    
    
    /**
     * Handed to the HTTP client when it is built, so cookies put here by addCookie go out on later
     * requests and cookies set by responses land here.
     */
    private CookieStore _cookieStore;
    // built on the first request, then reused by every request of this manager
    private HttpClient _httpClient;
    //to send Tenant/PersonId to API Gateway
    Context context;
    /**
     * Host of the last resolved service and the first half of the JSESSIONID and SERVERID cache
     * keys; while it is still empty those keys are just "_JSESSIONID" and "_SERVERID".
     */
    private String host = "";
    private String serviceUrl = "";
    private String serviceName = "";
    /**
     * The JSESSIONID cookie is stored and matched at this path; getServiceUrl sets it to the
     * service URL's path and getProxyUrl cuts it to the first path segment.
     */
    private String servicePath = PATH;
    /**
     * Once set, either by setSessionForCookies or lazily by getENOHttpSessionCache, this cache is
     * reused by every later lookup of this instance.
     */
    private ENOHttpSessionCache sessionForCookies = null;
    
    // valorized via ENV var for on-Premise use case
    // otherwise REGISTRY_URL or MYAPPS_URL are read from the Environment
    static final String REGISTRY_URL = System.getenv("REGISTRY_URL");
    
    /**
     * Header name under which addCSRFToken puts the fetched token on the caller's request.
     */
    private static final String ENO_CSRF_TOKEN = "ENO_CSRF_TOKEN";
    private static final String CSRFAPPEND = "/resources/v1/application/CSRF";

    /**
     * No HTTP client is built here; sendReq builds one on its first call, around the cookie store
     * created here.
     */
    public ENODORestServiceManager(Context context){
		_log.debug("RestServiceManager Initialized");
        this.context = context;
        this._cookieStore = new BasicCookieStore();
    }
    
    public Context getContext()
    {
    	return context;
    }

    
    /**
     * Returns whatever captureCASAssertion reports for the new cache; a null argument leaves the
     * current cache in place and returns false.
     */
    public boolean setSessionForCookies(ENOHttpSessionCache inputENOHttpSessionCache) {
    	
    	if (inputENOHttpSessionCache != null) {
    		_log.info("capture the HttpSession to use :{}",inputENOHttpSessionCache.getId());
        	sessionForCookies = inputENOHttpSessionCache;
        	return sessionForCookies.captureCASAssertion();
    	}
    	
    	_log.error("null inputENOHttpSessionCache");
    	return false;
    	
    }
    
    // triggered from getServiceUrl caller which provides the input serviceName
    // so as key4map we use such input name_URL
    private void putServiceURLinMap(String inputServiceName,String returnServiceUrl) {
    	// Writes under the key name_URL, for example "REGISTRY_URL", and writes nothing when no
    	// cache is found.
    	ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache();
    	if (httpSessionCache!=null)
    		httpSessionCache.setAttribute(inputServiceName+SEPARATOR+URL,returnServiceUrl);
	}
    
    private String getServiceURLfromMap(String inputServiceName) {
    	// Gives null when the key was never stored, and "" only when no cache is available.
    	ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache();
    	if (httpSessionCache!=null) 
    		return (String)httpSessionCache.getAttribute(inputServiceName+SEPARATOR+URL);
    			
    	
    	   	
		return "";  	
	}

    /**
     * Get registry URL
     *
     * @return myAppsURL
     */
    public String getRegistryURL() 
    {
      
		// Sources are tried in order: the REGISTRY_URL process environment variable, then the
		// REGISTRY_URL value from the matrix Environment, then its MYAPPS_URL value.
		String myAppsURL = "";
        try {
        	if (REGISTRY_URL != null && !REGISTRY_URL.isEmpty()) {
            	myAppsURL = REGISTRY_URL;
            }
        	else  	myAppsURL = Environment.getValue(context, "REGISTRY_URL");

	        // specific patch to guarentee ENV for onPremise
	        if (myAppsURL == null || myAppsURL.isEmpty())
	        	myAppsURL = Environment.getValue(context, "MYAPPS_URL");
        	
        	
        } catch (MatrixException mxEx) {
        	// A MatrixException returns "" and stores nothing in the session cache.
        	return "";
        }
          
        
        _log.debug("My Apps URL = {}", myAppsURL);

        // The result, even an empty one, is cached under "REGISTRY_URL".
        putServiceURLinMap("REGISTRY", myAppsURL);
        return myAppsURL;
    }  

    public String getServiceUrl(String inputServiceName) {

    	// The cached value here is only logged. Reuse depends on the serviceName and serviceUrl
    	// fields, so only the most recently resolved service is answered without a registry call.
    	String resultUrl = getServiceURLfromMap(inputServiceName);
    	if (resultUrl != null) {
    		_log.debug("guessed service URL {}",resultUrl);
    	}
    	
    	// Example: two calls for "3DSpace" in a row make one registry lookup. A call for another
    	// service in between replaces both fields, so the next "3DSpace" call looks it up again.
    	if (serviceName.equals(inputServiceName) && ! serviceUrl.isEmpty()  )
	    {
	        // dont call Registry...just reuse same result
	        _log.debug("getServiceUrl - exiting with stored url = {}", serviceUrl);
	        return serviceUrl;
	    }
        try {

        	_log.debug("getServiceUrl - entering for {}", inputServiceName);
        	// The singleton's URL is overwritten on every lookup with the value from
        	// getRegistryURL, which is read again each time.
        	RegistryClient rc = RegistryClient.getInstance();
            /**
             * Override the registry 
             */
            String registryURL = getRegistryURL();
            rc.setUrl(registryURL);
            
            StringBuffer baseUrl = new StringBuffer(100);
            String url = rc.getUrl();
            if (url != null && !url.isEmpty()){
                // to send Tenant/PersonId to API Gateway
                String tenant = context.getTenant();
                // An empty tenant is sent as "OnPremise"; a null tenant is passed to the registry
                // unchanged.
                if (tenant != null && tenant.isEmpty()) {
                	tenant = "OnPremise";
                }

                // Please note that platforms needs to be also sent for the service lookup
                String inputServiceUrl = rc.getServicesByPlatformNoAuth(tenant, inputServiceName)
                        .getPlatforms().get(0).getServices().get(0).getUrl(); 
                // Only the first service of the first platform in the registry answer is used.
                baseUrl.append(inputServiceUrl);                	
            }   
            
            if(baseUrl.length() <= 0) {
                // Check for ODT environment
                if (inputServiceName.equalsIgnoreCase("3DSpace") && System.getenv("ADL_ODT_IN") != null) {
                	String proto =System.getenv("ODTEnoviaProtocol");
                	String host = System.getenv("ODTEnoviaServer");
                	String rooturi = System.getenv("ODTEnoviaRootURI");
                	baseUrl = baseUrl.append(proto).append("://").append(host).append(PATH).append(rooturi);
                	_log.debug("*** IN ODT MODE *** - Base URL = {}", baseUrl);
                }else {
                	_log.error("RegistryClient cannot access to compass for {} (return empty string)",inputServiceName );
                	return "";
                }
                

            }
            // These two fields are the single-entry cache checked at the top of this method.
            serviceUrl = baseUrl.toString();
            serviceName = inputServiceName;
            
            // if an unknown service gets a url, we won't be able to avoid MatrixProxy reauths in case 302
            // anyway we can try to get host & path (eventually fallback to '/' for path ...which in worst case will result in reauth )
            host = new URI(serviceUrl).getHost();
            // getHost gives the bare host name without a port, and getPath the URL path, for
            // example "/3dspace". These become the cookie cache key prefix and the JSESSIONID
            // path.
            servicePath = new URI(serviceUrl).getPath();
            _log.debug("Host is {} & path is {}",host, servicePath);
            
            _log.debug("getServiceUrl - exiting with url={}", serviceUrl);
            putServiceURLinMap(inputServiceName, serviceUrl);
            return serviceUrl;
        } catch (RegistryClientException | URISyntaxException ex) {
        	_log.error("error in ", ex);
        }
        // Registry errors and an unparsable URL end here with null, unlike the "" of the other
        // failure paths, so a caller has to handle both values.
        return null;        
    }

    /**
     * All three builders apply the same settings: every timeout at five minutes, a JSON Accept
     * header, a tenant header only for a non-empty tenant, and a SecurityContext header taken from
     * PersonUtil's active security context.
     */
    public HttpPost createPostServiceRequest(String url) {
    	_log.debug("createPostServiceRequest - entering with url {}", url);
        // Each request gets its own RequestConfig, which takes precedence over the client's
        // defaults for that request.
        RequestConfig config = RequestConfig.custom().setConnectionRequestTimeout(timeout).setConnectTimeout(timeout)
                .setSocketTimeout(timeout).build();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(config);
        
        // to send Tenant/PersonId to API Gateway
        String tenant = context.getTenant();
        if (tenant != null && !tenant.isEmpty()){
            httpPost.setHeader("tenant", tenant);
        }
         
        httpPost.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
        httpPost.setHeader("SecurityContext", PersonUtil.getActiveSecurityContext(context));
        _log.debug("createPostServiceRequest - exiting");
        return httpPost;
    }
    
    /**
     * No proxy ticket or CSRF token is added here: sendReq adds a ticket only after a 302, and
     * addCSRFToken adds the token when it is called.
     */
    public HttpGet createGetServiceRequest(String url) {
    	_log.debug("createGetServiceRequest - entering with url {}", url);
        RequestConfig config = RequestConfig.custom().setConnectionRequestTimeout(timeout).setConnectTimeout(timeout)
                .setSocketTimeout(timeout).build();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setConfig(config);
        
        // to send Tenant/PersonId to API Gateway
        String tenant = context.getTenant();
        if (tenant != null && !tenant.isEmpty()){
            httpGet.setHeader("tenant", tenant);
        }

        httpGet.setHeader("Accept",  ContentType.APPLICATION_JSON.toString());
        httpGet.setHeader("SecurityContext", PersonUtil.getActiveSecurityContext(context));
        _log.debug("createGetServiceRequest - exiting");

        
        return httpGet;
    }
    
    public HttpDelete createDeleteServiceRequest(String url) {
    	_log.debug("createDeleteServiceRequest - entering with url {}", url);
        RequestConfig config = RequestConfig.custom().setConnectionRequestTimeout(timeout).setConnectTimeout(timeout)
                .setSocketTimeout(timeout).build();
        HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.setConfig(config);
        
        // to send Tenant/PersonId to API Gateway
        String tenant = context.getTenant();
        if (tenant != null && !tenant.isEmpty()){
            httpDelete.setHeader("tenant", tenant);
        }
        httpDelete.setHeader("Accept",  ContentType.APPLICATION_JSON.toString());
        httpDelete.setHeader("SecurityContext", PersonUtil.getActiveSecurityContext(context));
        _log.debug("createGetServiceRequest - exiting");

        
        return httpDelete;
    }
    
    /**
     * Fetches a token with a GET on the 3DSpace base URL plus CSRFAPPEND, and expects an answer
     * shaped like {"csrf":{"value":...}}. Resolving 3DSpace here replaces host and servicePath,
     * which changes the cookie keys that later calls use.
     */
    public boolean addCSRFToken(HttpRequestBase req) {
    	
    	HttpGet get3DSPACE_CSRF = createGetServiceRequest(getServiceUrl("3DSpace") + CSRFAPPEND);
    	JsonObject jsonCSRF = JsonExecute(get3DSPACE_CSRF);
    	String csrfToken = "";
    	// The error object from JsonExecute has no "csrf" key, so a failed fetch leaves the token
    	// empty and returns false below.
    	if (jsonCSRF != null && ! jsonCSRF.isEmpty() && jsonCSRF.containsKey("csrf")) {		    	
    		JsonObject  response = jsonCSRF.getJsonObject("csrf");
    		csrfToken = response.getString("value");
    		_log.debug("CSRF Token from service url = {}", csrfToken);
    		
    	}
    		
    	if (csrfToken == null || csrfToken.isEmpty()) {
    		
    		_log.error("no csrfToken from URL!!!");
    		
    		return false;
    	}
    	
    	
    	// The token is set on the caller's request only and is not kept, so each call fetches a
    	// new one.
    	req.setHeader(ENO_CSRF_TOKEN, csrfToken);
    	
    	return true;
    }

    /**
     * Path shared by every execute variant: send, judge the status, then save cookies. A non-2xx
     * status throws from checkSuccessfulResponse before cookies are saved. A 2xx answer that is
     * not JSON only logs a warning, so a file body still reaches the caller.
     */
    public HttpEntity executenew(HttpRequestBase request) throws IOException {
        _log.debug("execute - entering");

        HttpResponse response = sendReq(request);
        if (response == null) {
        	throw new IOException("No response for " + request);
        }
        if (!checkSuccessfulResponse(response)) {
        	_log.warn("Http request is not successful...");
        }
        // Must run after the response arrives, because it copies the cookies that response set
        // into the session cache.
        setMapFromCookies(); // we get last cookies via response
        HttpEntity entity = response.getEntity();

        // The entity is not consumed here; the caller reads or consumes it, which releases the
        // connection.
        return entity;
    }

    /**
     * Returns true only when the Content-Type contains "json"; if several Content-Type headers are
     * present, the last one counts. Any status outside 200 to 299 reads the body into the log and
     * throws, including a 302 still left after sendReq's resend. Example: 404 throws; 204 with no
     * Content-Type returns false.
     */
    private static boolean checkSuccessfulResponse(HttpResponse response) throws IOException {
		
		// do we have a successful response ? (json content, http 2xx)
    	// the entity is only consumed on failure, to avoid closing a stream before file content is read
    	
		boolean successJson = false;
		String contentType="";
		
		Header[] headers = response.getAllHeaders();
		for (Header h : headers) {
			if (_log.isDebugEnabled()) {
				_log.debug(h.toString());
			}
			if (h.getName().equalsIgnoreCase("Content-Type")) {
				contentType = h.getValue();
			}
		}
		
		if (contentType.contains("json")) 
			successJson = true;
		
		int httpCode = response.getStatusLine().getStatusCode();
		_log.debug("content type = {}, success={}, httpCode={}",contentType,successJson,httpCode);
		


		if (httpCode < 200 || httpCode > 299) {
			HttpEntity entity = response.getEntity();
			
			_log.error("Unsuccesfull HttpResponse code : {} :: Body : {} ", httpCode,EntityUtils.toString(entity, "UTF-8"));
			throw new IOException("Unsuccessful HttpResponse with Code "+httpCode);
		}
		
		return successJson;
		
	}
    


    /**
     * Returns the body decoded as UTF-8. Any exception, including the IOException for a non-2xx
     * status, is logged and yields "", so an empty body and a failure look the same to the caller.
     */
    public String execute(HttpRequestBase request) {
        _log.debug("execute - entering");
        String httpResponse = "";
        	
        try {
        	HttpEntity entity = executenew(request);
        	String encoding = "UTF-8";
        	
			httpResponse=EntityUtils.toString(entity, encoding);
			
		} catch (Exception e) {
        	_log.error("Exception in RestServiceManager execute", e);
		}

        _log.debug("execute - exiting");
        return httpResponse;
    }
    
    /**
     * Does not return null: a transport failure, a non-2xx status or a body that is not a JSON
     * object yields {"error":"failed to read answer as a Json Object"}. Closing the reader also
     * closes the response stream.
     */
    public JsonObject JsonExecute(HttpRequestBase request) {

    	JsonObject jsonDOResponse =null;
        JsonReader jsonReader;

        try {      	        	
        	HttpEntity entity = executenew(request);
        	jsonReader = Json.createReader(new BufferedReader(new InputStreamReader(entity.getContent())));
        	if (jsonReader != null) {
        		try {
        			jsonDOResponse = jsonReader.readObject();
        		} finally {
        			jsonReader.close();
        		}
        	}
        	
        } catch (JsonException | IOException jex) {
        	
        	_log.error( "Exception : Can not read JSON answer for {} " , request,jex);
        }
        catch  (Exception ex) {
        	_log.error( "Genereic Exception : Can not read JSON Input Stream " , ex);
        }


        if (jsonDOResponse == null) {
        	_log.error("cannot read json object on response for {}",request);
			JsonObjectBuilder ErrorResponseObjectBuilder = Json.createObjectBuilder();
			ErrorResponseObjectBuilder.add("error", "failed to read answer as a Json Object");
			JsonObject errorResponse = ErrorResponseObjectBuilder.build();

			return errorResponse;        	
        	
        	
        }
        return jsonDOResponse; 
    }

	/**
	 * Same flow for a top-level array. On failure it returns the one-element array
	 * [{"error":"cannot create jsonReader for response array"}], so a caller detects failure by
	 * that key in the first element.
	 */
	public JsonArray JsonArrayExecute(HttpRequestBase request) {

		JsonArray jsonPolicies =null;
        JsonReader jsonReader;

        try {
        	HttpEntity entity = executenew(request);
        	jsonReader = Json.createReader(new BufferedReader(new InputStreamReader(entity.getContent())));
        	if (jsonReader != null) {
        		try {
        			jsonPolicies = jsonReader.readArray();
        		} finally {
        			jsonReader.close();
        		}
        	}
        	
        } catch (JsonException | IOException jex) {
        	_log.error( "Exception : Can not read JSON Input Stream " , jex);
        }
        catch  (Exception ex) {
        	_log.error( "Genereic Exception : Can not read JSON Input Stream " , ex);
        }
        if (jsonPolicies == null) {
        	_log.error("Can not read output JSON array for {}",request);
        	JsonObjectBuilder ErrorResponseObjectBuilder = Json.createObjectBuilder();
        	ErrorResponseObjectBuilder.add("error" , "cannot create jsonReader for response array");
        	JsonArrayBuilder json = Json.createArrayBuilder();
			json.add(ErrorResponseObjectBuilder);
			
			return json.build();
        }
        return jsonPolicies; 
	}


    /**
     * Returns null only when the first send or the resend throws an IOException; otherwise it
     * returns a response with any status code.
     */
    public HttpResponse sendReq(HttpRequestBase request) {
    	_log.debug("sendReq - entering");
        HttpClient httpClient;
			HttpResponse response;
			try {
	
				_log.debug("CookieStore Size {}",_cookieStore.getCookies().size());

				_log.debug("CookieStore {}",_cookieStore.getCookies());

				// Built on first use with redirect handling off, so a 302 reaches the code below;
				// the retry handler and the 5xx strategy defined further down apply to every
				// request of this client.
				if (_httpClient == null) {
					_httpClient = HttpClients.custom().setDefaultCookieStore(_cookieStore).disableRedirectHandling()
							.setServiceUnavailableRetryStrategy(getServiceUnavailableRetryStrategy())
							.setRetryHandler(getRetryHandler()).build();
				}
				httpClient = _httpClient;
				response = httpClient.execute(request);
				// Only a 302 starts the ticket path; since redirects are not followed, other
				// redirect codes go back to the caller as they are.
				int httpCode = response.getStatusLine().getStatusCode();
				// A 302 from the proxy means the server session has expired. Cached cookie values
				// for this host are dropped, the URI is rewritten with a fresh proxy ticket, and
				// the request is sent once more on the same client, once the first response is
				// released. The second response is returned as is, even if it is another 302.
				if (httpCode == HttpStatus.SC_MOVED_TEMPORARILY) { // do we get a 302 (reauthent needed from matrixproxy)
					EntityUtils.consumeQuietly(response.getEntity());
					// Removes host_JSESSIONID and host_SERVERID from the session cache, so
					// getProxyUrl cannot restore them and has to fetch a ticket.
					sessionCleanup();
					// The current URI, including any query, is passed on, and getProxyUrl appends
					// &ticket= or ?ticket= to it.
					String url = getProxyUrl(request.getURI().toString(),"");
					_log.debug("sendReq - url={}", url);
					try {
						request.setURI(new URI(url));
					} catch (URISyntaxException e) {
						
						// If the rewritten URL cannot be parsed, the old URI stays and the resend
						// goes out without a ticket.
						_log.error("Exception in RestServiceManager sendReq setURI", e);
					}
					return httpClient.execute(request);
				}
			} catch (IOException e) {
				
				_log.error("IOException in RestServiceManager sendReq", e);
				return null;
			}
		
		int httpCode = response.getStatusLine().getStatusCode();
		_log.debug("sendReq - exiting with httpCode = {}",httpCode);
		
        return response;
    }


    // This method retrieves a proxy-ticket by class .cas. 
	// For performance ,in case 302 we check if a cookie already exists
	// for coherency we set a Cookie in available services also when the response was OK (in case 302 due to request url in [url,query] whic is different)
    // in general: this method retrieves a proxy-ticket for provided session relative to input providedUrl
    public String getProxyUrl(String providedUrl,String providedQuery) {
    	// if servicePath is not '/' then we need to set a cookie (only bound to  Paths CallApplication - 3DSpace  )

		String url  = providedUrl+providedQuery;   	
		Assertion assertion = null;
		
		
		try {
			 String result = PATH; // set defaut
			 
			 if (url!= null && ! url.isEmpty()) {
				URI uri = new URI(url);
				result = uri.getPath();
			 }
				
			// servicePath keeps only the first path segment. Example: "/3dspace/resources/v1/x"
			// has its second slash at index 8, giving "/3dspace"; "/login" has no second slash and
			// gives "/", as does an empty path. A URL that cannot be parsed leaves servicePath as
			// it was.
			servicePath = result.isEmpty()?PATH:result.indexOf(PATH,1) == -1 ? PATH : result.substring(0,result.indexOf(PATH,1));

			_log.debug("getProxyUrl - servicePath={}",servicePath);

		} catch (URISyntaxException e) {
			
			_log.error("Exception in RestServiceManager getProxyUrl", e);
		}

		
		// a cookie may already be available from the session
		// so we call a setCookieFromSession
		if (setCookieFromSession(servicePath)) {
			// Both cached cookie values existed and were put back in the store at the new
			// servicePath, so the URL goes out unchanged, without a ticket.
			_log.debug("Success - Set Cookie from Session Or Cookie Already available in CookieStore");
			return url;
		}
		
		_log.debug("getProxyUrl - entering with url={}",url);
		// The session id is only used in the log messages below.
		String sessionId =getSessionID(context); // to avoid tenant
				
		ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache(); 	
		// Each early return hands back the URL without a ticket, so the request goes out without
		// one.
		if (httpSessionCache==null) {
			_log.error("no session for {}, can't get serviceticket !",sessionId);
			return url;
		}
		
		// The CAS assertion is read from this attribute; its principal issues the proxy tickets.
		Object objectassertion = httpSessionCache.getAttribute("_const_cas_assertion_");
		if (objectassertion == null) {
			_log.error("no 'CAS_ASSERTION' Object for {}, can't get serviceticket !",sessionId);
			return url;
		}
		
		assertion = (Assertion) objectassertion;
		if (assertion == null) {
			_log.error("no CAS_ASSERTION 'assertion' for {}, can't get serviceticket !",sessionId);
			return url;
		}
		
		// normally here we have the ENOHttpSessionCache
		StringBuffer urlStringBuffer = new StringBuffer(url.length()+128);
		urlStringBuffer.append(url);

		AttributePrincipal principal = assertion.getPrincipal();
		// The ticket is requested for the full URL, query included. A second attempt is made when
		// the first gives null or empty, and whatever the second attempt returns is appended.
		String proxyTicket = principal.getProxyTicketFor(url);

		// Retry another time in case we got a NULL proxyTicket
		if (proxyTicket == null || proxyTicket.isEmpty()) {
			_log.warn("getProxyURLForConvAdm proxyTicket is null. retry again");
			proxyTicket = principal.getProxyTicketFor(url);
		}
    	if (proxyTicket == null || proxyTicket.isEmpty()) {
    		_log.warn("getProxyURLForConvAdm proxyTicket is null again");
    	}
		// Example: "/a?x=1" becomes "/a?x=1&ticket=T", and "/a" becomes "/a?ticket=T".
		if(urlStringBuffer.indexOf("?")!= -1) {
			urlStringBuffer.append("&ticket=").append(proxyTicket);
		}else {
			urlStringBuffer.append("?ticket=").append(proxyTicket);
		}

		_log.debug("getProxyUrl - exiting having added proxyTicket {}", proxyTicket);
		return urlStringBuffer.toString(); 
    } 
    
    /**
     * Keeps the text before the first colon, so "abc:def" gives "abc"; with no colon, or a colon
     * at index 0, the id is kept whole.
     */
    static String getSessionID(Context incontext) {
        String sessionIdtmp = incontext.getSession().getSessionId();
        int index = sessionIdtmp.indexOf(":");
        _log.debug("sessionIdtmp= {} index = {}",sessionIdtmp,index);
        String sessionId = sessionIdtmp;
        if (index > 0) {
        	sessionId = sessionIdtmp.substring(0, index);
        }
        
       return sessionId; 
    }
    

    /**
     * Returns the stored cache; otherwise the one registered under the Context's session id in
     * ENODOSessionMgtMap; otherwise a new ENOHttpSessionCache(null). The chosen cache is stored
     * through setSessionForCookies, which also captures the CAS assertion, so the search runs once
     * per instance and this method does not return null.
     */
    public ENOHttpSessionCache getENOHttpSessionCache() {  // this method supply admin class get proxy ticket 

    				
		ENOHttpSessionCache result = sessionForCookies; // this maybe null in case of ADM use case
        if (result == null) { // try to search for a ENOHttpSessionCache
    		String sessionId =getSessionID(context);
    		result = ENODOSessionMgtMap.getSessionCache(sessionId);
            _log.debug(" ENOHttpSessionCache from current SessionId {} is {}",sessionId,result==null?"not found":"found");
            if (result == null) {
            	_log.warn("fake ENOHttpSessionCache");
            	result = new ENOHttpSessionCache(null);
            }
            // store our result permanently in datamember
            setSessionForCookies(result);                        
        }
        else {        	
    		_log.debug("found ENOHttpSessionCache as datamember id={}",sessionForCookies.getId());
    	    
        }

		return result;
	}

    /**
     * A null path keeps the cookie's default path. A null domain falls back to the host of
     * REGISTRY_URL; if that variable is unset or not a URL, the exception is logged and the cookie
     * is stored without a domain.
     */
    public void addCookie(String domain, String name, String value, String path )  {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		if (null != domain) {
			cookie.setDomain(domain);
		}
		else {
			_log.warn("no domain: invalid call to addCookie");
			try {
				cookie.setDomain(new URL(REGISTRY_URL).getHost()); //can cause failure on 3dspace call later if not present
			}
			catch(Exception e) {
				_log.error("No domain given for cookie and no URL to get it, potential failure");
			}
		}
		if (path!=null) cookie.setPath(path); // else use default
		// In BasicCookieStore a cookie with the same name, domain and path replaces the stored
		// one, so repeated restores do not pile up copies.
		_cookieStore.addCookie(cookie);
		_log.debug("Cookie added = {} - {} - {} - {}", domain, name, value, path);
		
    }
    
    // for prudence this method MUST be called AT END of sendReq during response process
    private boolean setMapFromCookies() {
    	
    	// Saves the current host's cookie values into the cache that getENOHttpSessionCache
    	// returns.
    	ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache(); 	
        if (httpSessionCache==null ) {
        	_log.error("setMapFromCookies FAILED to retrieve");
        	return false;
        }
        
		_log.debug("setMapFromCookies for host {}; \n{}",host, this);
		
		return setMapFromCookies(httpSessionCache);
    	
    }
    
    // to be used conjointly with former method
    private boolean setMapFromCookies(ENOHttpSessionCache httpSessionCache) {
    	
    	// A null cache defers to the no-argument version, which looks one up.
    	if (httpSessionCache==null ) {
        	_log.debug("null input HttpSession (...try to retrieve it in ENODOSessionMgtMap ?)");
        	return setMapFromCookies();
        }
    	
    	_log.debug("setMapFromCookies - Entering for sessionId={}",httpSessionCache.getId());
		
        //we capture JSESSIONID as TOMCAT JSESSIONID cookie        
		String jsesionIdValue = getCookieValue(host, JSESSIONID, servicePath);      
        // JSESSIONID is read at servicePath and SERVERID at "/", the paths setCookieFromSession
        // writes them with. A missing or empty value leaves the older cached value in place.
        if (Objects.nonNull(jsesionIdValue) && ! jsesionIdValue.isEmpty())
        	httpSessionCache.setAttribute(host + SEPARATOR + JSESSIONID, jsesionIdValue);

        
        // we capture ServerId on a case to case basis (sticky session)
        
        String serverIdValue = getCookieValue(host, SERVERID, PATH);
        
        if (Objects.nonNull(serverIdValue) && ! serverIdValue.isEmpty())
        	 httpSessionCache.setAttribute(host + SEPARATOR + SERVERID, serverIdValue);
    
        _log.debug("ENOHttpSessionCache =  {}",httpSessionCache);
        
        return true;
    		
	}
    
    /**
     * Restores cookies into the store from the cache that getENOHttpSessionCache returns.
     */
    public boolean setCookieFromSession(String inPath) {
    	
    	ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache(); 	
    	if (httpSessionCache==null) {
    		_log.error("setCookieFromSession FAILED to retrieve");
    		return false;
    	}        
        return setCookieFromSession(httpSessionCache,inPath);
		
	}
    
    /* should be used when httpSession is given from outside 
       ensures that actual cookies are updated
    */    
    public boolean setCookieFromSession(ENOHttpSessionCache httpSessionCache,String inPath) {    	
    	
        // A null cache defers to the one-argument version, which looks one up.
        if (httpSessionCache == null) {
        	
        	_log.debug("null input HttpSessionCache (...try to retrieve it in ENODOSessionMgtMap ?)");
        	return setCookieFromSession(inPath);
        	
        }
    	_log.debug("setCookieFromSession - Entering for sessionId={} / host={}",httpSessionCache.getId(), host);

        _log.debug("ENOHttpSessionCache =  {}",httpSessionCache);
        String jSessionId = null;
        String serverId = null;  
        Object jsesionIdObj = httpSessionCache.getAttribute(host + SEPARATOR + JSESSIONID);      
        if (jsesionIdObj != null) {
        	jSessionId = jsesionIdObj.toString();
        }
        
        Object serverIdObj = httpSessionCache.getAttribute(host + SEPARATOR + SERVERID);      
        if (serverIdObj != null) {
        	serverId = serverIdObj.toString();
        }
        
        // Both values must be present and non-empty; with only one, nothing is added and false is
        // returned, which makes getProxyUrl fetch a ticket. JSESSIONID goes in at inPath and
        // SERVERID at "/".
        if (Objects.nonNull(jSessionId) && ! jSessionId.isEmpty() && Objects.nonNull(serverId) && ! serverId.isEmpty()) {

        	_log.debug("Cookies added: JSessionId = {}, ServerId = {}",jSessionId,serverId);
        	addCookie(host, JSESSIONID, jSessionId, inPath);
        	addCookie(host, SERVERID, serverId, PATH);
    		return true;
    	}

        _log.debug("Cookies not present {}, {}",jSessionId,serverId);
		return false;
		
    }
    

    /**
     * Returns the value of the first stored cookie whose name and domain match exactly and whose
     * path is contained in the requested path, or null. Example: a cookie at "/" matches a request
     * for "/3dspace", but a cookie at "/3dspace" does not match a request for "/". A null path
     * accepts any cookie path.
     */
    public String getCookieValue(String domain, String name,String path) {

    	List<Cookie> cookies = _cookieStore.getCookies();

        for (Cookie cookie : cookies) {
        	String name_ = cookie.getName();
        	String domain_ = cookie.getDomain();
        	String path_ = cookie.getPath();
		
			_log.debug("Cookie Name={} Domain={} Path={} Value={} Expiry={}",name_,domain_,path_, cookie.getValue(),cookie.getExpiryDate());
		      
		        // the requested path only has to contain the cookie path
				if((name_.equals(name)) && ( domain_.equals(domain))
						 &&  (path==null || path.contains(path_))
				) {
					return cookie.getValue();
				}

        }
        
        return null;
    }

    /**
     * After an I/O failure, retries only for an InterruptedIOException (socket timeouts are of
     * this kind) and only while executionCount is at most 3; other IOExceptions fail at once.
     */
    private HttpRequestRetryHandler getRetryHandler() {
        final int retryCount = 3;
        HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                if(executionCount > retryCount) {
                	_log.warn("no retry for IOException {}",exception.getMessage());
                    return false;
                }
                if(exception instanceof InterruptedIOException) {
                	_log.debug("[{}/{}] Retry attempt - InterruptedIOException : {}", executionCount, retryCount,exception.getMessage());
                    return true;
                }
              
                _log.warn("no retry for IOException {}",exception.getMessage());
                return false;            
            }
        };
        

        return retryHandler;
    }
    
    /**
     * Resends a response with status 500, 502 or 503 while currentRetryCount is at most 3, waiting
     * the 4000 ms from getRetryInterval before each attempt. This happens inside
     * httpClient.execute, so sendReq only sees the last response.
     */
    private ServiceUnavailableRetryStrategy getServiceUnavailableRetryStrategy() {
        final int maxRetryCount = 3; // max number of retry attempts
        final long intervalOfRetry = 4000L; // in milli seconds

        ServiceUnavailableRetryStrategy retryStrategy = new ServiceUnavailableRetryStrategy() {
            public boolean retryRequest(HttpResponse response, int currentRetryCount, HttpContext context) {

                int code = response.getStatusLine().getStatusCode();
                if ((code == 500 || code == 503 || code == 502) && currentRetryCount <= maxRetryCount) { // Internal Server Error, Bad Gateway, Service Unavailable
                	_log.debug("Retry attempt [{}/{}] with Status Code [{}], retrying after [{}ms] ", currentRetryCount, maxRetryCount, code, getRetryInterval());
                    return true;
                }
                _log.warn("no retry for HTTPCode={} ",code);
                return false;
            }

            public long getRetryInterval() {
                return intervalOfRetry;
            }
        };
        return retryStrategy;

    }
    

	// purpose is to clean httpSessionCache attributes
	private short sessionCleanup() {
		// Removes host_JSESSIONID and host_SERVERID from the session cache and returns how many of
		// the two were present, from 0 to 2.
		String sessionId = getSessionID(context);
		short itemCounter=0;
		_log.debug("sessionCleanup - Entering for sessionId={}",sessionId);

		// the cache that getProxyUrl restores the cookies from
		ENOHttpSessionCache httpSessionCache = getENOHttpSessionCache();
	
        // remove JSESSIONID from httpSessionCache because cookie store is cleaned also 
		String attr_name =  host + SEPARATOR + JSESSIONID;
		if (httpSessionCache!= null && httpSessionCache.getAttribute(attr_name) != null) {
            httpSessionCache.removeAttribute(attr_name);
            itemCounter++;
        }
		
		 // remove SERVERID from httpSessionCache because cookie store is cleaned also 
	    attr_name =  host + SEPARATOR + SERVERID;
		if (httpSessionCache!= null && httpSessionCache.getAttribute(attr_name) != null) {
	         httpSessionCache.removeAttribute(attr_name);
	         itemCounter++;
	    }           
        
		_log.debug("sessionCleanup - Exit ({} attr found)", itemCounter);
		return itemCounter;
    }
	
	// for easy debugging live
	public String toString() {
    	// Checking whether a cache exists runs getENOHttpSessionCache, so printing the instance
    	// can look up and store a cache as a side effect.
    	List<Cookie> cookies = _cookieStore.getCookies();
    	StringBuffer sb = new StringBuffer(128*cookies.size());
    	sb.append((getENOHttpSessionCache()==null)? "has NO ENOHttpSessionCache\n" : "has a ENOHttpSessionCache\n");
        
        for (Cookie cookie : cookies) {
        	sb.append("Cookie Name=").append(cookie.getName()).append(" Domain=").append(cookie.getDomain())
        	.append(" Path=").append(cookie.getPath()).append(" Value=").append(cookie.getValue()).append('\n');
        }
        
        return sb.toString();
    }

	// exposed for now in public to be triggered from logonServlet (ex isBrowserAvailable()) where no restservicemanager instancied 
	public static boolean capture3DSpaceSession(HttpServletRequest request) {
		
		// Works on the servlet request rather than an instance: it copies incoming JSESSIONID and
		// SERVERID cookies (names matched in any case) into the cache registered for the request's
		// HTTP session. The keys are the server name plus the cookie name as sent.
		jakarta.servlet.http.Cookie[] cookies = request.getCookies();
    	boolean result = false;
	
    	// false keeps a new HTTP session from being created just for this check.
    	HttpSession httpSession = request.getSession(false);
    	
    	// A request without a session has no session cache.
    	ENOHttpSessionCache httpSessionCache = httpSession == null ? null : ENODOSessionMgtMap.getSessionCache(httpSession.getId());
		if (httpSessionCache == null) return false;	
    	
			// The CAS assertion is captured even when the request carries no cookies.
			httpSessionCache.captureCASAssertion();
	        // we add cookies we need also to the store
	        // The cache key prefix is the host name alone, as setCookieFromSession reads it.
	        String myhost = request.getServerName();
	        _log.debug("capture3DSpaceSession : myhost={}",myhost);
	        
	        if (cookies == null) {
	        	return false;
	        }
	        
	         for (jakarta.servlet.http.Cookie c : cookies) {
	             String name = c.getName();
	             String value = c.getValue();
	             _log.debug("Cookie {},{}",name,value);
	             if (name.equalsIgnoreCase(JSESSIONID) || name.equalsIgnoreCase(SERVERID)) {            	    
	            	    httpSessionCache.setAttribute(myhost+SEPARATOR+name, value);
  	            		// Returns true when at least one of the two cookies was stored.
  	            		result = true;
	             }    
	         }
	
    return result;
	}
	

	/**
	 * Gives this instance a session with the conversionadministration service, only for a
	 * non-empty tenant other than ONPREMISE (in any case). Resolving the service sets host and
	 * servicePath. Cached cookies are reused when both exist; otherwise a login GET with a proxy
	 * ticket runs, and executenew saves its cookies.
	 */
	public boolean captureSessionForConversionAdmin() {
		_log.debug("Start capturing session for conversion service");
		
		try {
			String tenant = context.getTenant();
			if (tenant == null || tenant.isEmpty() || tenant.equalsIgnoreCase("ONPREMISE") ) {
				//not a cloud platform - or something wrong with metadata and/or the REGISTRY_URL parameters   
				// On Premise is not Supported
				_log.debug("Tenant not found ({}), not Cloud",tenant);
				return false;
			}
			
			String BaseUrl = getServiceUrl("conversionadministration");
			// servicePath here is the one getServiceUrl has just derived from the conversion
			// service URL.
			if (setCookieFromSession(servicePath)) {
				_log.debug("Session already captured for conversion service");
				return true;
			}
				
			// For Diagnostic
			_log.debug("captureSessionForConversionAdmin - perform login for conversion service");
			String url = BaseUrl + "/resources/v1/conversion/login";
			url = getProxyUrl(url,"");
			
			HttpGet get = createGetServiceRequest(url);
			get.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
			
			// A failed login throws, and false is returned. The login call stores its session
			// cookies through executenew.
			EntityUtils.consume(executenew(get));
			_log.debug("Session set for conversion service");
			return true;
		} catch (Exception e) {
			_log.error("Error capturing session for conversion service - ", e);
			return false;
		}
	}

}
