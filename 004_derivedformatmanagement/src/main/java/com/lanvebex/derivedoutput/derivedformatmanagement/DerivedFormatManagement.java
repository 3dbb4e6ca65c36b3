/*
 * Loads converter rules for derived outputs from declarative XML files, caches them with their
 * translated labels, and reads and syncs the stored format and title rules. readDeclarative finds
 * the XML files through getDeclarativeFiles, turns each converter into a map of connectors through
 * getSupportedFormats, getTargetInfo, getParameterList and getDerivedFormatActions, and stores the
 * result under the cache key declarative-format. Later full reads reuse that entry and translate
 * it again only when the request locale differs. toggleTrigger reads back the trigger keys
 * collected there, so a full readDeclarative must have run before it. readDeclarative and the rule
 * methods each push the context and run in their own transaction, which they commit or abort, and
 * pop the context in a finally block.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.lanvebex.derivedoutput.derivedformatmanagement.parameterization.DerivedFormatManagementXPHandler;
import com.lanvebex.derivedoutput.derivedformatmanagement.parameterization.DerivedOutputTitleManagementXPHandler;
import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ContextUtil;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the constants interface so the directory segments, the extension lists and
 * NOTDownloadable can be used here unqualified.
 */
public class DerivedFormatManagement implements DerivedFormatManagementConstants{

    private static final Logger _log = LoggerFactory.getLogger(DerivedFormatManagement.class);

    /**
     * Frame context taken from the caller's context in the constructor; every push, pop,
     * transaction, MQL, cache and bundle call in this class goes through it.
     */
    private Context context;

    /**
     * Maps each converter name to its target and parameter label maps, plus top-level label,
     * button, target and parameter maps from the default bundle; a new map is made at the start of
     * each readDeclarative call, and the field is null before the first one.
     */
    private Map<String, Object> translationMap;

    public DerivedFormatManagement(Context context) throws MatrixException{
        this.context = context.getFrameContext("DerivedFormatManagement");
    }

    /**
     * Returns the map filled by the most recent readDeclarative call, so callers must run
     * readDeclarative first; before that it returns null.
     */
    public Map<String, Object> getNlsData() {
        return translationMap;
    }

    /**
     * A push failure is only logged, so the calling method goes on with the context unchanged.
     */
    public void pushUserContext() {
        try {
            ContextUtil.pushContext(context);
        } catch (FoundationException e) {
            _log.error("Error pushing context ", e);
        }
    }

    /**
     * Called from finally blocks; a pop failure is only logged, so it never hides the exception
     * that the caller is already throwing.
     */
    public void popUserContext() {
        try {
            ContextUtil.popContext(context);
        } catch (FoundationException e) {
            _log.error("Error popping context ", e);
        }
    }

    /**
     * Returns the XML files whose names start with DerivedFormatDeclarative and end in .xml,
     * inside the install directory joined with every CLASS_DIR_PATH_ALL segment. The first call
     * reads MATRIXINSTALL through the context; if that directory cannot be listed, the method
     * recurses once with doSystemEnv true to read the process environment instead, and a null from
     * that second try is returned to the caller.
     */
    private File[] getDeclarativeFiles(boolean doSystemEnv) throws MatrixException {
        String matrixInstall = Environment.getValue(context, "MATRIXINSTALL");
        if (doSystemEnv) {
            _log.warn("Fallback is on, fetching declarative file from System Environment");
            matrixInstall = System.getenv("MATRIXINSTALL");
        }
        _log.info("MatrixInstall Path : {}", matrixInstall);
        // Appends the segments in order with the platform separator; for install path P and
        // segments a and b the result is P/a/b on Unix.
        for (int i=0 ; i < CLASS_DIR_PATH_ALL.length ; i++) {
            matrixInstall += File.separator  + CLASS_DIR_PATH_ALL[i];
        }
        File dDirectory = new File(matrixInstall);
        File[] declarativeFiles = dDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File folder, String name) {
                return name.startsWith("DerivedFormatDeclarative") && name.endsWith(".xml");
            }
        });
        // listFiles returns null when the path is not a readable directory and an empty array when
        // nothing matches; only the null case triggers the fallback, and the doSystemEnv check
        // stops the recursion after one retry.
        if (declarativeFiles == null && !doSystemEnv)
            declarativeFiles = getDeclarativeFiles(true);
        return declarativeFiles;
    }

    /**
     *
     * @param nlsOnly: If only the NLS data is needed
     * @return The rules
     * @throws MatrixException
     */
    public List<Map<String, Object>> readDeclarative(boolean nlsOnly) throws MatrixException {
        // Reset on every call so labels from an earlier locale or file set do not linger; both
        // branches below fill it again through getConverterNlsData.
        this.translationMap = new HashMap<>();
        _log.debug(" readDeclarative - enter");
        List<Map<String, Object>> converterList;
        try {
            pushUserContext();
            // Committed just before the return and aborted in the catch; the finally pops the
            // context in both cases.
            ContextUtil.startTransaction(context, true);
            Map<String, String> converterNLSMap = new HashMap<>();
            // After a full read the cached map holds converters, locale, typeTrigger and
            // converterNls; after an NLS-only read it holds only converterNls.
            Map<String, Object> cacheElement = (Map) CacheUtil.getCacheObject(context,
                    "declarative-format");

            // The cache serves only a full read that finds a non-empty converter list; an NLS-only
            // call always reads the XML files again, and the NLS-only entry it stores makes the
            // next full read read them again too.
            if (!Objects.isNull(cacheElement) && !Objects.isNull(cacheElement.get("converters"))
                    && !((List) cacheElement.get("converters")).isEmpty() && !nlsOnly) {
                // cached data is available
                for (Map.Entry<String, String> el : ((Map<String, String>) cacheElement.get("converterNls")).entrySet())
                    getConverterNlsData(el.getKey(), el.getValue());
                // start translating if there's a locale mismatch between the cache data and the request
                if (!context.getLocale().toString().equals(cacheElement.get("locale").toString())) {
                    _log.debug("CacheMap locale - {} - different from request locale - {} - translating NLS data",
                            cacheElement.get("locale"), context.getLocale());
                    // The cached list is translated in place, so the map objects held by the cache
                    // get the new labels; the entry is then stored with the request locale, and a
                    // later request in the old locale translates it back.
                    converterList = (List<Map<String, Object>>) cacheElement.get("converters");
                    getTranslatedDataSource(converterList, (Map<String, String>) cacheElement.get("converterNls"));
                    cacheElement.put("converters", converterList);
                    cacheElement.put("locale", context.getLocale().toString());
                    CacheUtil.setCacheObject(context, "declarative-format", cacheElement);
                }
            } else {
                _log.info("CacheMap empty - fetching from XML file");
                // Reached when the cache has no usable converter list or when only NLS data is
                // asked for.
                File[] listOfDeclFiles = getDeclarativeFiles(false);

                // Both failures below are thrown as plain exceptions and leave this method wrapped
                // in a MatrixException by the catch.
                if(listOfDeclFiles == null){
                    _log.warn("No such directory is available");
                    throw new Exception("Declarative File Directory Not Found");
                }
                if(listOfDeclFiles.length==0){
                    _log.warn("No declarative files found");
                    throw new Exception("Declarative File Not Found");
                }

                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // external entities are not resolved
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                // One list for all files, so a converter declared in several files can end up as a
                // single entry.
                converterList = new ArrayList<>(8);

                // everything up to here is static for all files
                final String XP_CONVERTERS = "derivedformatmanagement/converter";
                // %s takes the converter name, so the query returns only the datasource elements
                // of converters with that name in the current document.
                final String XP_SOURCE_AND_TARGETS = "derivedformatmanagement/converter[@name=\"%s\"]/datasources/datasource";

                final String CONVERTER_ATTR_NAME = "name";
                final String CONVERTER_ATTR_NLSFILE = "nlsFile";
                final String CONVERTER_ATTR_SYNCHRONOUS = "synchronous";

                MapList supportedFormats;
                Map<String, Object> converterMap;
                XPath xPath;
                // Gathers converter.datasource.event keys for Trigger-type events across all
                // files; it is cached for toggleTrigger.
                List<String> typeTrigger = new ArrayList<>();

                for (File xmlFile : listOfDeclFiles) {
                    // A parse error in any file aborts the whole read through the catch, so no
                    // partial list is cached.
                    Document doc = docBuilder.parse(xmlFile);

                    // A new XPath is made for each file; compiled expressions are not kept between
                    // files.
                    xPath = XPathFactory.newInstance().newXPath();

                    NodeList converterNodeList = (NodeList) xPath.compile(XP_CONVERTERS).evaluate(doc,
                            XPathConstants.NODESET);

                    for (int i = 0; i < converterNodeList.getLength(); i++) {
                        NamedNodeMap attrs = converterNodeList.item(i).getAttributes();
                        // The name attribute is required: a converter element without it gives a
                        // null node and a NullPointerException, which the catch wraps.
                        String converterName = attrs.getNamedItem(CONVERTER_ATTR_NAME).getNodeValue();

                        Node nlsFileNode = attrs.getNamedItem(CONVERTER_ATTR_NLSFILE);
                        String converterNlsFile = null != nlsFileNode? nlsFileNode.getNodeValue() : "" ;
                        if (UIUtil.isNullOrEmpty(converterNlsFile)) {
                            _log.info(" Converter - {} - has no associated NLS File", converterName);
                            // The default bundle is used for the label lookups, and recorded in
                            // converterNLSMap for the reads served from the cache.
                            converterNlsFile = "emxDerivedFormatManagementStringResource";
                        }
                        // When two converter elements share a name, the NLS file of the later one
                        // replaces the earlier one here.
                        converterNLSMap.put(converterName, converterNlsFile);

                        if (!nlsOnly) {
                            // If only NLS data is needed skip the MQL call
                            Node synchronousNode = attrs.getNamedItem(CONVERTER_ATTR_SYNCHRONOUS);
                            final String converter_synchronous = null != synchronousNode?
                                    synchronousNode.getNodeValue() : "";

                            // Reuses a converter already built from an earlier element with the
                            // same name and synchronous value, otherwise makes a new map. Example:
                            // converter A with synchronous true in two files gives one entry whose
                            // connectors hold the datasources of both files, while A with true and
                            // A with false give two entries.
                            converterMap = converterList.stream().filter(rec ->
                                            ((String)rec.get("name")).equals(converterName)
                                                    && ((String)rec.get("synchronous")).equals(converter_synchronous) ).
                                                     findFirst().orElse(new HashMap<>(4));

                            // displayName is set to the raw name; no translation is applied to it.
                            converterMap.put("name", converterName);
                            converterMap.put("displayName", converterName);
                            converterMap.put("synchronous", converter_synchronous);

                            // select all the datasources of the converter to collect its rules in one pass
                            NodeList datasourceNodeList = (NodeList) xPath
                                    .compile(String.format(XP_SOURCE_AND_TARGETS, converterName))
                                    .evaluate(doc, XPathConstants.NODESET);

                            // A reused map already has connectors, so this file's datasources are
                            // appended; a new map is added to the list only in the else branch,
                            // which keeps one entry per name and synchronous pair.
                            if (converterMap.containsKey("connectors")) {
                                // if the converter is already in the list collect the remaining rules
                                // for the current file
                                supportedFormats = (MapList) converterMap.get("connectors");
                                supportedFormats.addAll(getSupportedFormats(datasourceNodeList,
                                        converterName, typeTrigger, converterNlsFile));
                                converterMap.put("connectors", supportedFormats);
                            } else {
                                // if it's missing still collect the rules for creating a new converter
                                converterMap.put("connectors", getSupportedFormats(datasourceNodeList,
                                        converterName, typeTrigger, converterNlsFile));
                                converterList.add(converterMap);
                            }
                        }
                        // Runs for every converter element, even in NLS-only mode, and replaces
                        // any entry for the same converter name in translationMap.
                        getConverterNlsData(converterName, converterNlsFile);
                    }
                }
                _log.trace("Converter-NLSFile Map : {}", converterNLSMap);
                // after creating the converter and rule list this list will be stored in cache and returned from this function
                cacheElement = new HashMap<>(8);
                if (!nlsOnly) {
                    cacheElement.put("converters", converterList);
                    cacheElement.put("locale", context.getLocale().toString());
                    cacheElement.put("typeTrigger", typeTrigger);
                }
                cacheElement.put("converterNls", converterNLSMap);
                CacheUtil.setCacheObject(context, "declarative-format", cacheElement);
            }

            _log.debug(" readDeclarative - exit");
            ContextUtil.commitTransaction(context);
            // Both branches leave cacheElement holding the map that was reused or stored; after an
            // NLS-only read it has no converters key, so the result is null.
            return (List<Map<String, Object>>) cacheElement.get("converters");

        } catch (Exception e) {
            _log.error("readDeclarative() - Error occured while reading declarative file - ", e);
            ContextUtil.abortTransaction(context);
            // Every failure, including a missing directory or missing files, reaches the caller as
            // a MatrixException after the transaction is aborted.
            throw new MatrixException(e);
        } finally {
            popUserContext();
        }
    }

    /**
     *
     * @param converters The cached converter list to translate
     * @param converterToNLSFile Map of Converter to NLS file
     * @return The translated datasource
     * @throws MatrixException
     */
    private List<Map<String, Object>> getTranslatedDataSource(List<Map<String, Object>> converters, Map<String, String> converterToNLSFile) throws MatrixException {
        _log.debug(" getTranslatedDataSource - enter");

        MapList listOfStates;
        Map<String, MapList> statesForPolicies;
        // Walks converter, connector, action and rule maps and overwrites their labels in place
        // with text for the context locale; the returned list is the same object that was passed
        // in.
        for (Map<String, Object> converterObj : converters) {
            String converterName = (String) converterObj.get("name");
            for (Map<String, Object> connector : (List<Map<String, Object>>) converterObj.get("connectors")) {
            	String connectorName = (String) connector.get("name");
                List<Map<String, Object>> actionList = (List<Map<String, Object>>) connector.get("actions");

                if (null != actionList && !actionList.isEmpty()) {
                    for (Map<String, Object> action : actionList) {
                        String maturityGraph = (String) action.get("maturityGraph");
                        String eventName = (String) action.get("name");
                        // Action labels always come from the default bundle, keyed by event name,
                        // while the source labels below use the converter's own bundle.
                        action.put("value", EnoviaResourceBundle.getProperty(context,
                                "emxDerivedFormatManagementStringResource",
                                context.getLocale(), "emxDerivedFormatManagement." + eventName));
                        // Only the lifecycle graph, matched without case, adds states: Part gets
                        // the states of the first policy of type 3DShape and Drawing those of type
                        // Drawing, each read again through MQL.
                        if (UIUtil.isNotNullAndNotEmpty(maturityGraph)) {
                            switch (maturityGraph.toLowerCase()) {
                                case "lifecycle":
                                    // state rule for lifecycle
                                    listOfStates = getStates("3DShape");
                                    MapList listOfDrawingStates = getStates("Drawing");
                                    statesForPolicies = new HashMap<>();
                                    statesForPolicies.put("Part", listOfStates);
                                    statesForPolicies.put("Drawing", listOfDrawingStates);
                                    action.put("states", statesForPolicies);
                                    break;
                            }
                        }
                    }
                }

                // Relies on each connector having a supportedformats list, which
                // getSupportedFormats always stores.
                for (Map<String, Object> rule : (List<Map<String, Object>>) connector.get("supportedformats")) {
                    Map<String, String> sourceInfo = (Map<String, String>) rule.get("source");
                    // Key pattern emxDerivedFormatManagement.<connector>.<source name>, with the
                    // default bundle when the converter has no entry in converterToNLSFile.
                    // Example: connector D and source S give emxDerivedFormatManagement.D.S.
                    sourceInfo.put("value", EnoviaResourceBundle.getProperty(context,
                    		converterToNLSFile.getOrDefault(converterName, "emxDerivedFormatManagementStringResource"),
                    		context.getLocale(), "emxDerivedFormatManagement." + connectorName +"."+ sourceInfo.get("name")));

                    // The part extension label is refreshed only when the source declared one,
                    // with the same key pattern that getSupportedFormats uses.
                    if(UIUtil.isNotNullAndNotEmpty(sourceInfo.get("partExtension")))
                        sourceInfo.put("partExtensionValue", EnoviaResourceBundle.getProperty(context,
                                converterToNLSFile.getOrDefault(converterName, "emxDerivedFormatManagementStringResource"),
                                context.getLocale(), "emxDerivedFormatManagement." + connectorName +"."+ sourceInfo.get("partExtension")));

                }
            }
        }
        _log.debug(" getTranslatedDataSource - exit");

        return converters;
    }

    /**
     * Extracts the supportedFormats rule objects from the 'datasources' tag
     * of the xml file
     *
     * @param datasourceNodeList The datasource nodes of the converter
     * @return The datasources having at least one supported format
     * @throws MatrixException
     */
    private MapList getSupportedFormats(NodeList datasourceNodeList, String converterName, List<String> typeTriggers,
                                        String converterNlsFile) throws MatrixException {
        // Any non-empty tenant other than OnPremise, matched without case, counts as cloud; a null
        // or empty tenant counts as on premise, which drops cloudOnly targets below.
        boolean isOnCloud = (null != context.getTenant()) &&
                 !context.getTenant().isEmpty() &&
                 !context.getTenant().equalsIgnoreCase("OnPremise");

        _log.debug(" getSupportedFormats - enter for converter {} OC={}", converterName, isOnCloud);
        // Holds one map per datasource with id, name and a supportedformats list, plus an actions
        // list when the datasource has an events child.
        MapList supportedFormats = new MapList();
        for (int i = 0; i < datasourceNodeList.getLength(); i++) {
            Map<String, Object> datasourceMap = new HashMap<>(4);

            Node datasourceNode = datasourceNodeList.item(i);
            // The name attribute is required; it becomes the connector name used in label keys and
            // the middle part of trigger keys.
            String datasourceName = datasourceNode.getAttributes()
                    .getNamedItem("name").getNodeValue();

            datasourceMap.put("id", datasourceName);
            datasourceMap.put("name", datasourceName);
            // Extract source and target from datasource
            NodeList childNodesOfDataSource = datasourceNode.getChildNodes();
            int datasourceChildNodeCount = childNodesOfDataSource.getLength();
            // Sized by the child count, which includes whitespace and comment nodes, so the size
            // is only an upper bound.
            List<Map<String, Object>> supportedformats = new ArrayList<>(datasourceChildNodeCount);

            for (int j = 0; j < datasourceChildNodeCount; j++) {
                // this structure only works for the current XML structure
                Node dataSourceChild = childNodesOfDataSource.item(j);
                String dataSourceChildName = dataSourceChild.getNodeName();

                // Element names are compared without case, so Source and SOURCE are both taken as
                // source.
                if ("source".equalsIgnoreCase(dataSourceChildName)) {
                    // Extract the source format information

                    NamedNodeMap sourceInfo = dataSourceChild.getAttributes();
                    String sourceName = sourceInfo.getNamedItem("name").getNodeValue();

                    Node sourceType = sourceInfo.getNamedItem("type");
                    // A missing type or subtype becomes an empty string, so these entries are
                    // never null.
                    String typeAsString = null != sourceType? sourceType.getNodeValue() : "" ;

                    Node sourceSubtype = sourceInfo.getNamedItem("subtype");
                    String subtypeAsString = null != sourceSubtype? sourceSubtype.getNodeValue() : "" ;

                    Map<String, String> sourceFormat = new HashMap<>(8);
                    sourceFormat.put("name", sourceName);
                    sourceFormat.put("type", typeAsString);
                    sourceFormat.put("subtype", subtypeAsString);

                    Node sourcePartExtension = sourceInfo.getNamedItem("partExtension");
                    if (null != sourcePartExtension){
                        sourceFormat.put("partExtension",sourcePartExtension.getNodeValue());
                        // The part extension label is looked up in the converter's bundle under
                        // emxDerivedFormatManagement.<datasource>.<partExtension>.
                        sourceFormat.put("partExtensionValue", EnoviaResourceBundle.getProperty(context,
                                converterNlsFile,
                                context.getLocale(), "emxDerivedFormatManagement." + datasourceName+ "." + sourcePartExtension.getNodeValue()));
                    }

                    // we got the source ! What about the target formats ?
                    NodeList sourceChilds =  dataSourceChild.getChildNodes();
                    int nbOfSubChildren = sourceChilds.getLength();

                    // targetList holds one map per target, with its name, stream ids,
                    // conversionService, cloudOnly, downloadable and parameters
                    MapList targetList = new MapList(nbOfSubChildren);

                    for (int k = 0; k < nbOfSubChildren; k++) {
                        Node childOfSource = sourceChilds.item(k);
                        String nameOfChildOfSource = childOfSource.getNodeName();
                        if ("target".equalsIgnoreCase(nameOfChildOfSource)) {
                            Map<String, Serializable> target = getTargetInfo(childOfSource, sourceName);
                            String isCloudOnly = (String) target.get("cloudOnly");
                            // A target is kept unless it says cloudOnly true and the server is not
                            // on cloud; any other cloudOnly text keeps it.
                            if (("true".equalsIgnoreCase(isCloudOnly)) && !isOnCloud) {
                                _log.debug("filter out a CloudOnly rule isCloudOnly={} for {}->{}", new Object[]{
                                        isCloudOnly,
                                        target.get("inputStreamId"),
                                        target.get("target") });
                            } else {
                                targetList.add(target);
                            }
                        } else if (!"#text".equalsIgnoreCase(nameOfChildOfSource) && !"#comment".equalsIgnoreCase(nameOfChildOfSource) ) {
                            _log.error("Unexpected child node under source {}", nameOfChildOfSource);
                        }
                    }

                    Map<String, Object> format = new HashMap<> (2);
                    format.put("source", sourceFormat);
                    format.put("targets", targetList);
                    // A source left with no targets is dropped, for example one whose only target
                    // is cloudOnly on premise.
                    if (!targetList.isEmpty()) {
                        supportedformats.add(format);
                    }
                } else if ("events".equalsIgnoreCase(dataSourceChildName)) {
                    // this tag has the triggers
                	datasourceMap.put("actions", getDerivedFormatActions(dataSourceChild.getChildNodes(), datasourceName, converterName, typeTriggers));
                } else if (!"#text".equalsIgnoreCase(dataSourceChildName) && !"#comment".equalsIgnoreCase(dataSourceChildName) ) {
                    // only events and source tags are expected under datasource, anything else is logged
                    _log.error("Unexpected node under datasource {}", dataSourceChildName);
                }
            }
            datasourceMap.put("supportedformats", supportedformats);
            // Only datasources with at least one source that kept a target are returned. Example:
            // with two datasources, one of which has only cloudOnly targets, an on-premise read
            // returns one entry.
            if (!supportedformats.isEmpty()) {
                supportedFormats.add(datasourceMap);
            }
        }
        _log.debug(" getSupportedFormats - exit");
        return supportedFormats;
    }

    /**
     * Gets the target information from declarative data
     *
     * @param targetNode The target tag from the declarative file
     * @return The information of the target
     */
    private Map<String, Serializable> getTargetInfo(Node targetNode, String sourceName) {
        _log.debug(" getTargetList - enter for source format {}", sourceName);

        Map<String, Serializable> conversionTarget = new HashMap<>(8);

        NamedNodeMap targetAttrs = targetNode.getAttributes();
        // The name attribute is required; it also serves as the default output stream id.
        String targetName = targetAttrs.getNamedItem("name").getNodeValue();
        String sourceStreamId = "authoring";
        // defaulting in case missing
        String targetStreamId = targetName;
        // defaulting in case missing

        String conversionService = "false";
        // conversionService is set by default to false if not declared

        String cloudOnly = "false";
        // cloudOnly is set by default to false if not declared

        String downloadable = "true";
        // downloadable  is set by default to true if not declared

        // Extract inputStreamId
        if (Objects.nonNull(targetAttrs.getNamedItem("inputStreamId")))
            sourceStreamId = targetAttrs.getNamedItem("inputStreamId").getNodeValue();
        else
            _log.warn(" getTargetList - INPUTSTREAMID             empty for Source {} --> Target {} : use {}",
            		sourceName, targetName, sourceStreamId);

        // Extract targetStreamId
        if (Objects.nonNull(targetAttrs.getNamedItem("outputStreamId")))
            targetStreamId = targetAttrs.getNamedItem("outputStreamId").getNodeValue();
        else
            _log.warn(" getTargetList - OUTPUTSTREAMID            empty for Source {} --> Target {} : use {}",
            		sourceName, targetName, targetStreamId);


        // Extract conversionService
        if (Objects.nonNull(targetAttrs.getNamedItem("conversionService")))
            conversionService = targetAttrs.getNamedItem("conversionService").getNodeValue();
        else
            _log.debug(" getTargetList - conversionService not provided for Source {} --> Target {} : kept as 'false'",
                    sourceName, targetName);


        // Extract cloudOnly
        if (Objects.nonNull(targetAttrs.getNamedItem("cloudOnly"))) {
            cloudOnly = targetAttrs.getNamedItem("cloudOnly").getNodeValue();
            _log.debug(" getTargetList - cloudOnly {}", cloudOnly);
        }

        // Extract Downloadable
        if (Objects.nonNull(targetAttrs.getNamedItem("downloadable"))) {
            downloadable = targetAttrs.getNamedItem("downloadable").getNodeValue();
            // Targets listed in NOTDownloadable are forced to false whatever value they declare,
            // and the change is logged as an error.
            if (NOTDownloadable.contains(targetName) && !"false".equalsIgnoreCase(downloadable)) {
                downloadable = "false";
                _log.error("Hacking declarative file for  is forbidden {} Not Downloadable !", targetName);
            }
        } else{
            _log.debug(" getTargetList - downloadable      not provided for Source {} --> Target {} : kept as 'true'", sourceName, targetName);
        }

        // All flags are stored as the declared text, not as booleans, so readers must compare
        // strings such as true and false.
        conversionTarget.put("target", targetName);
        conversionTarget.put("inputStreamId", sourceStreamId);
        conversionTarget.put("outputStreamId", targetStreamId);
        conversionTarget.put("conversionService", conversionService);
        conversionTarget.put("cloudOnly", cloudOnly);
        conversionTarget.put("downloadable",  downloadable);

        NodeList parameterNodeList = targetNode.getChildNodes();
        // Whitespace between tags counts as a child, so a target with only whitespace inside gets
        // an empty parameters list, while a self-closing target gets no parameters key.
        if (parameterNodeList.getLength() > 0) {
            // if the number of child nodes(parameter) is greater than 0, get the list
            conversionTarget.put("parameters", (Serializable)getParameterList(parameterNodeList));
        }
        return conversionTarget;
    }

    /**
     * Extracts and arranges the parameters in an array list
     *
     * @param parameterNodeList The XML List of parameter nodes to be parsed
     * @return The list of parameters with the names and values
     */
    private List<Map<String, String>> getParameterList(NodeList parameterNodeList) {
        _log.debug(" getParameterList - enter nbParameters={}", parameterNodeList.getLength());
        int nbParameters = parameterNodeList.getLength();
        List<Map<String, String>> parameters = new ArrayList<>(nbParameters);
        // Text and comment children have null attributes and are skipped; every element child
        // becomes a map of all its attributes, whatever its tag. Example: a child with name and
        // value attributes becomes a two-entry map.
        for (int i = 0; i < nbParameters; i++) {
            NamedNodeMap param = parameterNodeList.item(i).getAttributes();
            if (null != param) {
                int nbAttributes = param.getLength();
                Map<String, String> parameter = new HashMap<>(nbAttributes);
                for (int j = 0; j < nbAttributes; j++) {
                    Node attribute = param.item(j);
                    parameter.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                parameters.add(parameter);
            }
        }
        _log.debug(" getParameterList - exit");
        return parameters;
    }

    /**
     * Extracts the triggers from events tag
     *
     * @param actionList  List of action tags
     * @param datasource  Name of the datasource
     * @param converter   Name of the converter
     * @param typeTrigger List of trigger from declarative data
     * @return List of triggers mapped with its lifecycle status
     * @throws FrameworkException
     * @throws MatrixException
     */    private MapList getDerivedFormatActions(NodeList actionList, String datasource, String converter, List<String> typeTrigger) throws FrameworkException, MatrixException {
        _log.debug(" getDerivedFormatActions - enter");

        MapList actions = new MapList();
        for (int i = 0; i < actionList.getLength(); i++) {
            Node node = actionList.item(i);
            // Set only when the name attribute is visited, so a trigger key built at the type
            // attribute uses whatever eventName holds at that moment.
            String eventName = null;
            NamedNodeMap attributes = node.getAttributes();
            if (null != attributes) {
                // Activation for events whose type is neither Trigger nor interactiveUpdate.
                String activation = "defaultactive|defaultinactive";
                Map<String, Object> action = new HashMap();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node att = attributes.item(j);
                    // Every attribute is copied into the action map as text, so unknown attributes
                    // are passed through unchanged.
                    action.put(att.getNodeName(), att.getNodeValue());
                    if ("name".equalsIgnoreCase(att.getNodeName())) {
                        eventName = att.getNodeValue();
                        // Label from the default bundle under emxDerivedFormatManagement.<event
                        // name>; getTranslatedDataSource repeats this lookup for other locales.
                        action.put("value", EnoviaResourceBundle.getProperty(context, "emxDerivedFormatManagementStringResource", context.getLocale(),
                                "emxDerivedFormatManagement." + att.getNodeValue()));
                    }
                    if ("type".equalsIgnoreCase(att.getNodeName())) {
                        final String value = att.getNodeValue();
                        if ("Trigger".equalsIgnoreCase(value)) {
                            // Key layout converter.datasource.event, the same layout toggleTrigger
                            // builds from a rule's converter, category and event.
                            typeTrigger.add(converter + "." + datasource + "." + eventName);
                            activation = "forcedactive";
                        } else if ("interactiveUpdate".equalsIgnoreCase(value)) {
                            // interactiveUpdate allows all three activation modes but is not
                            // recorded as a trigger.
                            activation = "forcedactive|defaultactive|defaultinactive";
                        }
                    }
                    if ("maturityGraph".equalsIgnoreCase(att.getNodeName())) {
                        if ("lifecycle".equalsIgnoreCase(att.getNodeValue())) {
                            // state rule for lifecycle
                            MapList listOfPartStates = getStates("3DShape");
                            MapList listOfDrawingStates = getStates("Drawing");
                            Map<String, MapList> statesForPolicies = new HashMap<>();
                            statesForPolicies.put("Part", listOfPartStates);
                            statesForPolicies.put("Drawing", listOfDrawingStates);
                            action.put("states", statesForPolicies);
                        }
                    }
                }
                // Set after all attributes are read, so the type attribute decides it wherever it
                // sits among them.
                action.put("activation", activation);
                actions.add(action);
            }
        }
        _log.debug(" getDerivedFormatActions - exit");
        return actions;
    }

    /**
     * Returns one map per state of the first policy of the given type, in MQL output order,
     * holding the name and the name translated for the context language. Example: output A|B gives
     * a map for A, then one for B.
     */
    private MapList getStates(String type) throws MatrixException {
    	MapList listOfStates = new MapList();
    	final String policy = getDefaultPolicyType(type);

        String statesOfPolicy = MqlUtil.mqlCommand(context,
                "print policy $1 select $2 dump $3;", policy, "state",
                "|");

        for (String state : FrameworkUtil.split(statesOfPolicy, "|")) {
            Map<String, String> stateMap = new LinkedHashMap<>(2);
            stateMap.put("name", state);
            stateMap.put("value", EnoviaResourceBundle.getStateI18NString(context, policy,
                    state, context.getLocale().getLanguage()));
            listOfStates.add(stateMap);
        }

        return listOfStates;
    }

    /**
     * Takes the first entry of the pipe-separated policy list, so when a type has several policies
     * only the first is used.
     */
    private String getDefaultPolicyType(String type) throws FrameworkException {
        String policyOfType = MqlUtil.mqlCommand(context,
                "print type $1 select $2 dump $3;",
                type, "policy", "|");
        return FrameworkUtil.split(policyOfType, "|").get(0);
    }

    /**
     * Returns one DerivedFormatRule per stored parameter object; when none exist it seeds them
     * once through initializeDORules and reads again, and a nonzero seed result leaves the list
     * empty.
     */
    public List<DerivedFormatRule> getRules() throws FoundationException, FrameworkException {

        try {
            pushUserContext();
            ContextUtil.startTransaction(context, true);

            // Both policies are resolved once and handed to getPolicy for each rule instead of
            // being queried per rule.
            String DRW_POLICY = getDefaultPolicyType("Drawing");
            final String PART_POLICY = getDefaultPolicyType("3DShape");
            _log.trace("Part Policy : {} || Drawing Policy : {}", PART_POLICY, DRW_POLICY);
            DerivedFormatManagementXPHandler xph = new DerivedFormatManagementXPHandler(context);

            IXPParameter[] _rules = xph.getParameters();
            if (_rules.length == 0){
                _log.info(" getRules() - no XPParameter objects found, initializing objects .. ");
                if (xph.initializeDORules(context)==0){
                    // if we were able to initialize the objects fetch them.
                    // or just return and empty list
                    _rules = xph.getParameters();
                    _log.debug(" getRules() - no of objects initialized : {}", _rules.length);
                }
            }

            List<DerivedFormatRule> rules = new ArrayList<>(_rules.length);
            // Each stored parameter is cast to DerivedFormatRuleArguments, and its source picks
            // the policy given to the rule.
            for (IXPParameter _rule : _rules)
                rules.add(new DerivedFormatRule(context,
                        (DerivedFormatRuleArguments) _rule,
                        getPolicy(((DerivedFormatRuleArguments) _rule).getSource(), DRW_POLICY, PART_POLICY)
                ));


            ContextUtil.commitTransaction(context);
            return rules;
        } catch (FrameworkException | FoundationException e) {
            // Only these two exception types abort the transaction here; they are rethrown
            // unchanged after logging.
            ContextUtil.abortTransaction(context);
            _log.error("Error occured fetching rules ", e);
            throw e;
        } finally {
            popUserContext();
        }
    }

    /**
     * Part extensions are checked first, so a source found in both lists maps to the part policy;
     * an unknown source gets an empty string.
     */
    private String getPolicy(String source, String DRW_POLICY, String PART_POLICY) {
        if (PartExtension.contains(source))
            return PART_POLICY;
        else if (DrawingExtension.contains(source))
            return DRW_POLICY;
        else {
            _log.warn("getPolicy : unknown source {}", source);
            return "";
        }
    }

    /**
     * Applies each requested rule's action to the stored objects, deploys, commits, then reads the
     * rules back and forwards the on-demand ones. Actions match without case: deleted marks the
     * stored object with the same ID, updated marks it and stores a new object built from the
     * rule, created stores a new object without checking for an existing ID, and any other action
     * is ignored.
     */
    public List<DerivedFormatRule> syncRules(List<DerivedFormatRule> drs) throws FoundationException, MatrixException {
        _log.debug(" syncRules - enter");
        // deploy starts at 1 so that when marking or storing returns nonzero, deploy is skipped
        // and the check below still fails. Example: setToBeDeleted 0 and store 2 leave deploy at
        // 1, which throws.
        int setToBeDeleted, store, deploy=1; // initialize deploy to some value other than 0
        try {
            pushUserContext();
            ContextUtil.startTransaction(context, true);
            DerivedFormatManagementXPHandler xph = new DerivedFormatManagementXPHandler(context);

            List<IXPParameter> toStore = new ArrayList<>();
            List<IXPParameter> toBeDeleted = new ArrayList<>();
            // loop though all the XP objects compare it with the requested list
            // and set it to be deleted if it is set for delete by the user
            // also create objects for requested rules

            IXPParameter[] xpObj = xph.getParameters();

            // A deleted or updated rule whose name matches no stored ID adds nothing to either
            // list.
            for (DerivedFormatRule dr : drs) {
                for (IXPParameter iXPParameter : xpObj) {
                    if (iXPParameter.getID().equals(dr.getName())) {
                        if (dr.getAction().equalsIgnoreCase("deleted") || dr.getAction().equalsIgnoreCase("updated")) {
                            toBeDeleted.add(iXPParameter);
                            if (dr.getAction().equalsIgnoreCase("updated"))
                                toStore.add(new DerivedFormatRuleArguments(dr));

                        }
                    }
                }
                if (dr.getAction().equalsIgnoreCase("created"))
                    toStore.add(new DerivedFormatRuleArguments(dr));
            }

            // Marks are applied before the store call, and both must return 0 for deploy to run.
            setToBeDeleted = xph.setToBeDeleted(toBeDeleted.toArray(new IXPParameter[toBeDeleted.size()]));
            store = xph.store(toStore.toArray(new IXPParameter[toStore.size()]));
            _log.trace("setToBeDeleted: {} | store: {}", setToBeDeleted, store);

            if (setToBeDeleted == 0 && store == 0) {
                _log.debug("deploying .. ");
                deploy = xph.deploy();
            }

            if (deploy != 0) {
                _log.warn("Syncing of rules failed - deploy failed");
                throw new MatrixException("Syncing of rules failed/ deploy failed");
            } else{
                _log.debug("Syncing of rules success - deploy succes");
                // The commit comes before getRules, which opens and commits its own transaction on
                // the same context.
                ContextUtil.commitTransaction(context);

                List<DerivedFormatRule> rules = getRules();
                // Forwarding failures are only logged inside forwardDORulesToConvSvc, so the
                // synced rules are still returned.
                forwardDORulesToConvSvc(rules);
                return rules;
            }

        } catch (FoundationException | MatrixException e) {
            _log.error("Error Syncing DO rules - {}", e.getMessage());
            // Aborts the open transaction and rethrows, including the deploy failure thrown above.
            ContextUtil.abortTransaction(context);
            throw e;
        } finally {
            popUserContext();
        }
    }

    /**
     * Same seed-then-read pattern as getRules, for title rules and with no policy lookup; a
     * nonzero result from initializeDOTitleRules leaves the list empty.
     */
    public List<DerivedOutputTitleRule> getTitleRules() throws FoundationException {

        try {
            pushUserContext();
            ContextUtil.startTransaction(context, true);

            DerivedOutputTitleManagementXPHandler xph = new DerivedOutputTitleManagementXPHandler(context);

            IXPParameter[] _rules = xph.getParameters();
            if (_rules.length == 0){
                _log.info(" getTitleRules() - no XPParameter objects found, initializing objects .. ");
                if (xph.initializeDOTitleRules(context)==0){
                    _rules = xph.getParameters();
                    _log.debug(" getTitleRules() - no of objects initialized : {}", _rules.length);
                }
            }

            List<DerivedOutputTitleRule> rules = new ArrayList<>(_rules.length);
            // Each stored parameter is cast to DerivedOutputTitleRuleArguments before it is
            // wrapped.
            for (IXPParameter _rule : _rules)
                rules.add(new DerivedOutputTitleRule((DerivedOutputTitleRuleArguments) _rule));

            ContextUtil.commitTransaction(context);
            return rules;
        } catch (FoundationException e) {
            ContextUtil.abortTransaction(context);
            _log.error("Error occured fetching title rules ", e);
            throw e;
        } finally {
            popUserContext();
        }
    }

    /**
     * Same delete, store and deploy sequence as syncRules, applied to title rules; the result is
     * read back through getTitleRules after the commit, and nothing is forwarded.
     */
    public List<DerivedOutputTitleRule> syncTitleRules(List<DerivedOutputTitleRule> dtrs) throws FoundationException, MatrixException {
        _log.debug(" syncTitleRules - enter");
        // deploy starts at 1 so that a nonzero mark or store result skips deploy and still ends in
        // the exception below.
        int setToBeDeleted, store, deploy=1; // initialize deploy to some value other than 0
        try {
            pushUserContext();
            ContextUtil.startTransaction(context, true);
            DerivedOutputTitleManagementXPHandler xph = new DerivedOutputTitleManagementXPHandler(context);

            List<IXPParameter> toStore = new ArrayList<>();
            List<IXPParameter> toBeDeleted = new ArrayList<>();

            IXPParameter[] xpObj = xph.getParameters();

            for (DerivedOutputTitleRule dtr : dtrs) {
                for (IXPParameter iXPParameter : xpObj) {
                    if (iXPParameter.getID().equals(dtr.getName())) {
                        if (dtr.getAction().equalsIgnoreCase("deleted") || dtr.getAction().equalsIgnoreCase("updated")) {
                            toBeDeleted.add(iXPParameter);
                            if (dtr.getAction().equalsIgnoreCase("updated"))
                                toStore.add(new DerivedOutputTitleRuleArguments(dtr));
                        }
                    }
                }
                if (dtr.getAction().equalsIgnoreCase("created"))
                    toStore.add(new DerivedOutputTitleRuleArguments(dtr));
            }

            setToBeDeleted = xph.setToBeDeleted(toBeDeleted.toArray(new IXPParameter[toBeDeleted.size()]));
            store = xph.store(toStore.toArray(new IXPParameter[toStore.size()]));
            _log.trace("setToBeDeleted: {} | store: {}", setToBeDeleted, store);

            if (setToBeDeleted == 0 && store == 0) {
                _log.debug("deploying .. ");
                deploy = xph.deploy();
            }

            if (deploy != 0) {
                _log.warn("Syncing of title rules failed - deploy failed");
                throw new MatrixException("Syncing of title rules failed/ deploy failed");
            }
            _log.debug("Syncing of title rules success - deploy succes");
            ContextUtil.commitTransaction(context);
            return getTitleRules();

        } catch (FoundationException | MatrixException e) {
            _log.error("Error Syncing DO title rules - {}", e.getMessage());
            ContextUtil.abortTransaction(context);
            throw e;
        } finally {
            popUserContext();
        }
    }

    /**
     * Loads the REST service manager and conversion-admin forwarder classes by name at runtime, so
     * this class compiles without them; when either class is absent, the error is only logged.
     */
    private void forwardDORulesToConvSvc(List<DerivedFormatRule> drs) {
        _log.debug("forwardDORulesToConvSvc - starts");

        try {
            Class cRestSvcMgr = Class.forName("com.lanvebex.derivedoutput.docommonservices.ENODORestServiceManager");
            Constructor constructor = cRestSvcMgr.getConstructor(Context.class);
            Object objRestSvcMgr = constructor.newInstance(context);

            Class cConvAdminFwd = Class.forName("com.lanvebex.derivedoutput.docommonservices.ENODOConvAdminFwd");
            Constructor fwdConstructor = cConvAdminFwd.getConstructor(Context.class);
            Object objConvAdminFwd = fwdConstructor.newInstance(context);

            Method isConversionServiceAvailable = cConvAdminFwd.getDeclaredMethod("isConversionServiceAvailable", cRestSvcMgr);
            // Calling invoke with a null target requires isConversionServiceAvailable to be
            // static; availability is checked against the REST manager instance.
            boolean isAvailable = (boolean) isConversionServiceAvailable.invoke(null, objRestSvcMgr);

            // Forward only the rules which are on demand and conversion service
            List<DerivedFormatRule> onDemandRules = drs.stream().filter(
                    rule -> DerivedFormatMgtUtils.isForConversionService(context, rule.getCategory(),
                            rule.getSource(), rule.getTarget())
                            && rule.getEvent().equalsIgnoreCase("ondemand")).collect(Collectors.toList());

            // When the service is unavailable, nothing is sent and no error is raised.
            if (isAvailable) {
                _log.debug("conversion service is available, forwarding request .. ");

                Method forwardDORulesToConversionService = cConvAdminFwd.getDeclaredMethod("forwardDORulesToConversionService", cRestSvcMgr, List.class);
                forwardDORulesToConversionService.invoke(objConvAdminFwd, objRestSvcMgr, onDemandRules);
            }
            _log.debug("forwardDORulesToConvSvc - ends");

        } catch (Exception e) {
            // Catching Exception also swallows reflection errors and exceptions from the invoked
            // methods, which arrive wrapped in InvocationTargetException.
            _log.error("Error Forwarding Rules to ConversionAdmin : ", e);
        }
    }

    /**
     * Promotes or demotes the transaction trigger object so that its state matches whether any
     * given rule uses a Trigger-type event; returns true only when it changed the state. The
     * trigger keys come from the cache written by a full readDeclarative.
     */
    public boolean toggleTrigger(List<DerivedFormatRule> drs) throws FrameworkException {
        try {
            pushUserContext();
            // Stays empty when nothing is cached, which makes every rule count as not forced.
            List<String> typeTrigger = new ArrayList<>();
            Map<String, Object> cachedMap = (Map) CacheUtil.getCacheObject(context, "declarative-format");
            if (null != cachedMap)
                typeTrigger = (List<String>) cachedMap.get("typeTrigger");

            // Reads the current state of the trigger parameter object, which is compared with
            // Active without case below.
            String status = MqlUtil.mqlCommand(context, "print businessobject $1 $2 $3 select $4 dump",
                    "eService Trigger Program Parameters",
                    "DerivedFormatTransactionAction",
                    "GenDOJobs", "current");

            boolean isForced = false;
            for (DerivedFormatRule dr : drs) {
                // A rule is forced when converter.category.event matches a key recorded by
                // getDerivedFormatActions, so its category must equal the datasource name for a
                // match.
                if (typeTrigger.contains(dr.getConverter() + "." + dr.getCategory() + "." + dr.getEvent())) {
                    isForced = true;
                    break;
                }
            }

            // Inactive with a forced rule promotes, and Active without one demotes; the two
            // matching cases change nothing and return false. Example: state Active and no forced
            // rule demotes and returns true.
            if (!status.equalsIgnoreCase("Active") && isForced) {
                _log.info("Trigger - DerivedFormatTransactionAction not active, activating trigger .. ");
                MqlUtil.mqlCommand(context, "promote businessobject $1 $2 $3",
                        "eService Trigger Program Parameters",
                        "DerivedFormatTransactionAction",
                        "GenDOJobs");
                return true;
            } else if (status.equalsIgnoreCase("Active") && !isForced) {
                _log.info("Trigger - DerivedFormatTransactionAction is active with no rules, inactivating trigger .. ");
                MqlUtil.mqlCommand(context, "demote businessobject $1 $2 $3",
                        "eService Trigger Program Parameters",
                        "DerivedFormatTransactionAction",
                        "GenDOJobs");
                return true;
            }
        } catch (Exception e) {
            _log.error("Error changing state of DerivedFormatTransactionAction ", e);
            // Logged and rethrown; no transaction is opened here, so none is aborted.
            throw e;
        } finally {
            popUserContext();
        }
        return false;
    }

    /**
     * Get target, parameter, label and button NLS data
     *
     * @param converter Converter Name
     * @param nlsFileName NLS File associated with the converter
     */
    private void getConverterNlsData(String converter, String nlsFileName) {
        _log.debug(" getConverterNlsData ({}, {})", converter, nlsFileName);

        Map<String, Object> mapContainer = new HashMap<>();
        Map<String, String> mapTargetLabels = new HashMap<>();
        Map<String, String> mapParameterNames = new HashMap<>();
        Map<String, String> mapLabels = new HashMap<>();
        Map<String, String> mapButtons = new HashMap<>();

        ResourceBundle resBundle = EnoviaResourceBundle.getBundle(context,
                nlsFileName, context.getLocale().getLanguage());
        String key, label, shortKey;

        // getKeys also returns keys from parent bundles, so base-language labels fill in where a
        // localized key is absent.
        for (Enumeration<String> enu = resBundle.getKeys(); enu.hasMoreElements();) {
            key = enu.nextElement();
            label = resBundle.getString(key);
            // Keeps the text after the last dot, or the whole key when it has no dot. Example:
            // emxDerivedFormatManagement.target.X gives X; two keys ending in the same segment
            // overwrite each other.
            shortKey = key.substring(key.lastIndexOf(".") + 1);

            // Keys outside the four prefixes, such as event and source labels, are ignored here.
            if (key.startsWith("emxDerivedFormatManagement.target.")) {
                mapTargetLabels.put(shortKey, label);
            } else if (key.startsWith("emxDerivedFormatManagement.parameter.")) {
                mapParameterNames.put(shortKey, label);
            } else if (key.startsWith("emxDerivedFormatManagement.label.")) {
                mapLabels.put(shortKey, label);
            } else if (key.startsWith("emxDerivedFormatManagement.button.")) {
                mapButtons.put(shortKey, label);
            }
        }

        // Only the target and parameter maps are kept for each converter; labels and buttons go
        // only to the top level.
        mapContainer.put("target", mapTargetLabels);
        mapContainer.put("parameter", mapParameterNames);

        // A later call for the same converter name replaces this entry.
        translationMap.put(converter, mapContainer);
        // Only the default bundle fills the top-level maps, and each such call replaces them.
        if (nlsFileName.equals("emxDerivedFormatManagementStringResource")) {
            translationMap.put("label", mapLabels);
            translationMap.put("button", mapButtons);
            translationMap.put("target", mapTargetLabels);
            translationMap.put("parameter", mapParameterNames);
        }
    }

}
