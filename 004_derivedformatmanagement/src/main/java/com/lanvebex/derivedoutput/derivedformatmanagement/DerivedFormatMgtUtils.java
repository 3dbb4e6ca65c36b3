/*
 * Works out the input and output stream ids for derived-format conversion rules, looks up
 * conversion entries in the declarative converter data, and hashes rule fields into a rule id.
 * computeStreamID fills in stream ids that are unset or "*" from the category, source, target and
 * parameters, and its rule overload writes the result back into a DerivedFormatRule. The
 * conversion getters (isForConversionService, IsDownloadable, getOutputStreamId, getInputStreamId)
 * each go through GetConversionInCache, which calls readDeclarative on a new
 * DerivedFormatManagement every time and returns the matching target map; each getter applies its
 * own default when nothing matches. GetFormatsFromDeclaratives lists targets filtered by
 * converter, connector and source type. The instance methods forward to the static ones with the
 * context given at construction.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivedFormatMgtUtils
{
    /**
     * Shared by every instance and by the static methods; the debug lines log each lookup key, so
     * a lookup that fell back to a default can be traced.
     */
    private static final Logger _log                    = LoggerFactory.getLogger(DerivedFormatMgtUtils.class);

    /**
     * Context that the instance wrappers pass unchanged to the static lookups; it stays null when
     * the no-argument constructor is used.
     */
    private Context             _context                = null;

    /**
     * Constructor with context
     * @param iContext
     */
    public DerivedFormatMgtUtils(
            Context iContext)
    {
        _context = iContext;
    }

    /**
     * Empty Default constructor
     */
    public DerivedFormatMgtUtils()
    {
        _context = null;
    }

    /**
     * Returns a map that always holds both keys, "inputStreamId" and "outputStreamId". An explicit
     * id that is non-null, non-empty and not "*" is returned unchanged; otherwise the id is
     * derived. The two decisions are independent, so an explicit output id has no effect on the
     * derived input id.
     */
    public static Map<String,String> computeStreamID(
            String iCategory,
            String iSource,
            String iTarget,
            String iInputStreamId,
            String iOutputStreamId,
            Map<String, String> iParameters)
    {
        _log.debug("computeStreamID - entering with Category [{}] Source [{}] Target [{}] InputStreamId [{}] OutputStreamId [{}] Parameters [{}]", iCategory, iSource, iTarget, iInputStreamId, iOutputStreamId, iParameters);
        Map<String,String> resultMap = new HashMap<String, String>(2);

        //
        //handle outputStreamId switch
        //
        if (Objects.isNull(iOutputStreamId) || iOutputStreamId.isEmpty() || "*".equals(iOutputStreamId))
        {
            if ("ACIS".equalsIgnoreCase(iTarget))
            {
                resultMap.put("outputStreamId", "acis_powerby");
            }
            else if ("ExactGeometry".equalsIgnoreCase(iTarget))
            {
                // Exact geometry from the 3DEXPERIENCE category maps to "catiav5", and from any
                // other category to "linkable"; the category is compared ignoring case.
                if (iCategory.equalsIgnoreCase("3DEXPERIENCE"))
                {
                    resultMap.put("outputStreamId", "catiav5");
                }
                else
                {
                    resultMap.put("outputStreamId", "linkable");
                }
            }
            else if ("UDL".equalsIgnoreCase(iTarget) && (DerivedFormatManagementConstants.DrawingExtension.contains(iSource)) && !iCategory.equalsIgnoreCase("3DEXPERIENCE"))
            {
                // Only drawing sources outside the 3DEXPERIENCE category reach this branch. A UDL
                // target that fails either test matches no later branch and ends in the final
                // else, so its output id is "UDL" as passed.
                resultMap.put("outputStreamId", "authoringvisu");
            }
            else if ("STEP".equalsIgnoreCase(iTarget) && Objects.nonNull(iParameters) && Objects.nonNull(iParameters.get("ApplicationProtocol")))
            {
                // A STEP target without an ApplicationProtocol parameter skips this branch and
                // ends in the final else, so its output id is the target string itself.
                String outputStreamId = "STEP";
                Pattern p = Pattern.compile("(AP)(\\d{3})(E\\d*){0,1}", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(iParameters.get("ApplicationProtocol"));
                if (m.find())
                {
                    // Only the first APnnn match is used, with its matched case kept and any E
                    // suffix dropped: "AP242E2" gives "STEP_AP242" and "ap214" gives "STEP_ap214".
                    // When nothing matches, the id stays plain "STEP".
                    outputStreamId += "_" + m.group(1) + m.group(2);
                }
                else
                {
                    _log.warn("No STEP AP LEVEL Matcher found for {}", iParameters.get("ApplicationProtocol"));
                }
                resultMap.put("outputStreamId", outputStreamId);
            }
            else if ("step ap203".equalsIgnoreCase(iTarget))
            {
                // The spaced target names map to fixed STEP levels without reading any parameters.
                resultMap.put("outputStreamId", "STEP_AP203");
            }
            else if ("step ap214".equalsIgnoreCase(iTarget))
            {
                resultMap.put("outputStreamId", "STEP_AP214");
            }
            else if ("step ap242".equalsIgnoreCase(iTarget))
            {
                resultMap.put("outputStreamId", "STEP_AP242");
            }
            else if ("PDF".equalsIgnoreCase(iTarget))
            {
                String pdfOutputStreamId;
                // Unlike the STEP and CATPart branches, this one guards against null iParameters
                // itself, so every PDF target takes this branch. A save mode listed in
                // ArchivePDFList gives "PDF/A"; a missing, empty or unlisted mode gives "PDF".
                String pdfSaveMode = iParameters != null ? iParameters.get("PDFSaveMode") : null;
                if (pdfSaveMode != null && !pdfSaveMode.isEmpty())
                {
                    if (DerivedFormatManagementConstants.ArchivePDFList.contains(pdfSaveMode))
                    {
                        pdfOutputStreamId = "PDF/A";
                    }
                    else
                    {
                        pdfOutputStreamId = "PDF";
                    }
                }
                else
                {
                    pdfOutputStreamId = "PDF";
                }
                resultMap.put("outputStreamId", pdfOutputStreamId);
            }
            else if ("ICAD".equalsIgnoreCase(iCategory) && "iCAD".equalsIgnoreCase(iSource) && "CGR".equalsIgnoreCase(iTarget) )
            {
                // Reached only when the target matched none of the earlier branches; it needs an
                // iCAD source in the ICAD category going to CGR, all compared ignoring case.
                resultMap.put("outputStreamId", "authoringvisu");
            }
            else if ("CATPart".equalsIgnoreCase(iTarget) && Objects.nonNull(iParameters) && Objects.nonNull(iParameters.get("level")))
            {
                String outputStreamId = "CATPart";
                Pattern p = Pattern.compile("(CATIA)(V5R\\d{2})", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(iParameters.get("level"));
                if (m.find())
                {
                    // Keeps only the V5Rnn part of the first match in the level parameter:
                    // "CATIAV5R21" gives "CATPart_V5R21" and "catiav5r28" gives "CATPart_v5r28". A
                    // level without a two-digit release leaves plain "CATPart".
                    outputStreamId += "_" + m.group(2);
                }
                else
                {
                    _log.warn("No V5 Version Matcher found for {}", iParameters.get("level"));
                }
                resultMap.put("outputStreamId", outputStreamId);
            }
            else
            {
                // The target is used as passed, with its case kept; a null target ends here too,
                // which gives a null output id.
                resultMap.put("outputStreamId", iTarget);
            }
        }
        else
        {
            // An explicit output id is kept exactly as given, even when the rules above would
            // derive a different one.
            resultMap.put("outputStreamId", iOutputStreamId);
        }

        //
        //handle inputStreamId switch
        //
        if (Objects.isNull(iInputStreamId) || iInputStreamId.isEmpty() || "*".equals(iInputStreamId))
        {
            if ("PDF".equalsIgnoreCase(iTarget) && DerivedFormatManagementConstants.DrawingExtension.contains(iSource) && !"3DEXPERIENCE".equalsIgnoreCase(iCategory))
            {
                // This mirrors the UDL output case: a PDF made from a drawing outside the
                // 3DEXPERIENCE category reads "authoringvisu".
                resultMap.put("inputStreamId", "authoringvisu");
            }
            else if ("STEP".equalsIgnoreCase(iTarget) || "XCADPivot".equalsIgnoreCase(iTarget))
            {
                //part source from a non-CATIA category uses the linkable stream
                if (DerivedFormatManagementConstants.PartExtension.contains(iSource) && !iCategory.isEmpty() && !"3DEXPERIENCE".equalsIgnoreCase(iCategory) && !"CATIAV5".equalsIgnoreCase(iCategory))
                {
                    // The category must be non-empty, so a part source with an empty category
                    // falls through to "authoring", as do the CATIAV5 and 3DEXPERIENCE categories.
                    resultMap.put("inputStreamId", "linkable");
                }
                else
                {
                    resultMap.put("inputStreamId", "authoring");
                }
            }
            else
            {
                resultMap.put("inputStreamId", "authoring");
            }
        }
        else
        {
            resultMap.put("inputStreamId", iInputStreamId);
        }
        _log.debug("finally inputStreamId={} and outputStreamId={}", resultMap.get("inputStreamId"), resultMap.get("outputStreamId"));

        return resultMap;
    }

    public static void computeStreamID(DerivedFormatRule iDerivedFormatRule)
    {
        // Updates the rule in place. Both stream ids are overwritten with the resolved values;
        // explicit ids are written back exactly as they were.
        Map<String,String> streamMap = computeStreamID(iDerivedFormatRule.getCategory(), iDerivedFormatRule.getSource(), iDerivedFormatRule.getTarget(), iDerivedFormatRule.getInputStreamId(), iDerivedFormatRule.getOutputStreamId(), iDerivedFormatRule.getParameters());
        iDerivedFormatRule.setInputStreamId(streamMap.get("inputStreamId"));
        iDerivedFormatRule.setOutputStreamId(streamMap.get("outputStreamId"));
    }

    /**
     * look for IsForConversionService 
     * Resource::Object convertible from file of Format  Source to Format
     * @param iConnector
     * @param iSource
     * @param iTarget
     * @return boolean
     */
    public boolean IsForConversionService(
            String iConnector,
            String iSource,
            String iTarget)
    {
        // Instance form of the lookup, using the context given to the constructor.
        return isForConversionService(_context,iConnector,iSource, iTarget);
    }

    public static boolean isForConversionService(
            Context iContext,String iConnector,
            String iSource,
            String iTarget)
    {
        _log.debug("IsForConversionService with iconnector={}, iSource={}, iTarget={}", iConnector, iSource, iTarget);
        // Defaults to false. The result is true only when a matching conversion exists and its
        // "conversionService" value equals "true" in any case; a missing entry, a missing key or
        // any other value gives false.
        boolean result = false;
        Map<String, Serializable> conversion = GetConversionInCache(iContext,iConnector, iSource, iTarget);
        if (conversion != null)
        {
            String isForConversionService = (String) conversion.get("conversionService");
            if (isForConversionService != null && "true".equalsIgnoreCase(isForConversionService))
            {
                result = true;
            }
            _log.debug("conversionService={} so {}",isForConversionService, result);
        }
        else
        {
            _log.info("conversion not found, say FALSE by default");
        }

        return result;
    }

    /**
     * look for downloadable
     * Resource::Object if declared or if no declarative
     * @param iConnector
     * @param iSource
     * @param iTarget
     * @return boolean
     */
    public boolean IsDownloadable(
            String iConnector,
            String iSource,
            String iTarget)
    {
        // Instance form of the lookup, using the context given to the constructor.
        return IsDownloadable(_context,iConnector,iSource, iTarget);
    }

    public static boolean IsDownloadable(
            Context iContext,
            String iConnector,
            String iSource,
            String iTarget)
    {
        _log.debug("IsDownloadable with iconnector={}, iSource={}, iTarget={}", iConnector, iSource, iTarget);
        // The default here is the opposite of the conversion-service check: when no conversion
        // matches, the file counts as downloadable. A matching entry is downloadable only if its
        // "downloadable" value is present and not "false". For example, no entry gives true, an
        // entry without the key gives false, and "FALSE" gives false.
        boolean result = true;
        Map<String, Serializable> conversion = GetConversionInCache(iContext,iConnector, iSource, iTarget);
        if (conversion != null)
        {
            String downloadable = (String) conversion.get("downloadable");
            if (downloadable != null && !"false".equalsIgnoreCase(downloadable))
            {
                _log.debug(conversion.toString());
            }
            else
            {
                result = false;
            }
            _log.debug("downloadable={} so {}", downloadable , result);
        }
        else
        {
            _log.info("conversion not found, say TRUE by default");
        }
        return result;
    }

    /**
     * getOutputStreamId
     * @param iConnector
     * @param iSource
     * @param iTarget
     * @return String outputStreamId
     */
    public String getOutputStreamId(
            String iConnector,
            String iSource,
            String iTarget)
    {
        // Instance form of the lookup, using the context given to the constructor.
        return getOutputStreamId(_context,iConnector, iSource, iTarget);
    }

    public static String getOutputStreamId(
            Context iContext,
            String iConnector,
            String iSource,
            String iTarget)
    {
        _log.debug("getOutputStreamId with iconnector={}, iSource={}, iTarget={}", iConnector, iSource, iTarget);
        // "NOT_SET" is returned only when no entry matches. A matching entry's value is returned
        // as stored, even when it is null or empty, and in that case the whole entry is logged.
        String result = "NOT_SET";
        Map<String, Serializable> conversion = GetConversionInCache(iContext,iConnector, iSource, iTarget);
        if (conversion != null)
        {
            result = (String) conversion.get("outputStreamId");
            if (result == null || result.isEmpty())
            {
                _log.debug(conversion.toString());
            }
            _log.debug("outputStreamId={}", result);
        }
        else
        {
            _log.info("OutputStreamId not found, say NOT_SET by default");
        }

        return result;
    }

    public String getInputStreamId(
            String iConnector,
            String iSource,
            String iTarget)
    {
        // Forwards the context given to the constructor to the overload below.
        return getInputStreamId(_context,iConnector, iSource, iTarget);
    }

    public String getInputStreamId(
            Context iContext,
            String iConnector,
            String iSource,
            String iTarget)
    {
        _log.debug("getInputStreamId with iconnector={}, iSource={}, iTarget={}", iConnector, iSource, iTarget);
        // "authoring" is returned only when no entry matches. A matching entry without
        // "inputStreamId" returns null, not "authoring". This overload uses the context passed in
        // and ignores the stored one.
        String result = "authoring";
        Map<String, Serializable> conversion = GetConversionInCache(iContext,iConnector, iSource, iTarget);
        if (conversion != null)
        {
            result = (String) conversion.get("inputStreamId");
            if (result == null || result.isEmpty())
            {
                _log.debug(conversion.toString());
            }
            _log.debug("InputStreamId={}", result);
        }
        else
        {
            _log.info("InputStreamId not found, say authoring by default");
        }

        return result;
    }

    /**
    * Look up the declared conversion matching connector, source and target.
    * @param iContext
    * @param iConnector
    * @param iSource
    * @param iTarget
    * @return the matching target map, or null if none
    */
   @SuppressWarnings("unchecked")
   private static Map<String, Serializable> GetConversionInCache(
           Context iContext,
           String iConnector,
           String iSource,
           String iTarget)
   {
       _log.debug("GetConversionInCache with iconnector={}, iSource={},iTarget={}", iConnector, iSource, iTarget);
       // Any null or empty key returns null before the declaratives are read, and the callers turn
       // that null into their defaults.
       if (iSource == null || iSource.isEmpty())
       {
           return null;
       }
       if (iConnector == null || iConnector.isEmpty())
       {
           return null;
       }
       if (iTarget == null || iTarget.isEmpty())
       {
           return null;
       }

       //read the declarative files
       List<Map<String, Serializable>> converters = null;
       try
       {
           // The declaratives are read again on every lookup. A MatrixException is logged and
           // handled the same way as no match.
           converters = (List) new DerivedFormatManagement(iContext).readDeclarative(false);
       }
       catch (MatrixException eMatrix)
       {
           _log.error("cannot read te Declarative files!");
           return null;
       }

       for (Map<String, Serializable> converter : converters)
       {
           String sConverter = (String) converter.get("name");
           _log.debug("converter : {}", sConverter);
           // Only converters named exactly "3DEXPERIENCE" or "OfficeDocumentConverter" are
           // searched, so any other converter never yields a match here. Converters are walked in
           // list order, so the first of these two that matches wins.
           if ("3DEXPERIENCE".equals(sConverter) || "OfficeDocumentConverter".equals(sConverter) )
           {
               MapList connectors = (MapList) converter.get("connectors");

               if (connectors == null)
               {
                   continue;
               }

               // Connectors, supported formats and targets are each walked from the last entry
               // back, so when several entries match, the one declared latest in each list is
               // returned.
               for (int i = connectors.size() - 1; i >= 0; i--)
               {
                   Map<String, Serializable> dataSource = (Map<String, Serializable>) connectors.get(i);
                   String sConnector = (String) dataSource.get("name");
                   _log.debug("datasource {}: {}", i, sConnector);

                   // Connector names are compared ignoring case here, whereas
                   // GetFormatsFromDeclaratives uses exact equals.
                   if (iConnector.equalsIgnoreCase(sConnector))
                   {
                       List<Map<String, Serializable>> supportedFormats = (List<Map<String, Serializable>>) dataSource.get("supportedformats");

                       for (int j = supportedFormats.size() - 1; j >= 0; j--)
                       {

                           Map<String, Serializable> supportedFormat = supportedFormats.get(j);
                           if (supportedFormat != null)
                           {
                               Map<String, String> source = (Map<String, String>) supportedFormat.get("source");

                               String supportedSource = source.get("name");
                               String sType = source.get("type");
                               String sSubType = source.get("subtype");
                               String sPartExt = source.get("partExtension");
                               _log.debug("source {} of type {}, subType={}, partExt={}", supportedSource, sType, sSubType, sPartExt);
                               // A source name may hold a comma-separated list. After upper-casing
                               // in the English locale, iSource matches when it equals any element
                               // or the whole string. For example, "CATPart,CATProduct" matches
                               // "catproduct", but the element in "CATPart, CATProduct" keeps its
                               // leading space and does not match.
                               if (Arrays.asList(supportedSource.toUpperCase(Locale.ENGLISH).split(",")).contains(iSource.toUpperCase(Locale.ENGLISH))
                                       || supportedSource.toUpperCase(Locale.ENGLISH).equals(iSource.toUpperCase(Locale.ENGLISH)))
                               {
                                   MapList targets = (MapList) supportedFormat.get("targets");

                                   for (int l = targets.size() - 1; l >= 0; l--)
                                   {
                                       Map<String, Serializable> target = (Map<String, Serializable>) targets.get(l);
                                       String sTarget = (String) target.get("target");

                                       _log.debug("target {} ", sTarget);
                                       if (iTarget.equalsIgnoreCase(sTarget))
                                       {
                                           _log.debug("found ! target {} ", sTarget);
                                           // Returns the target map found in the declarative list
                                           // itself; callers read keys from it such as
                                           // "conversionService", "downloadable", "outputStreamId"
                                           // and "inputStreamId".
                                           return target;
                                       }
                                   }
                               }
                           }
                       }
                   }
               }
           }
       }

       return null;
   }

   /**
    * return a list of supported target format (use for dropped file)
    *
    * @param iContext
    * @param iBehavior
    * @param iConnector (also CADOrigin)
    * @param iType File/Object
    * @return
    */
   @SuppressWarnings("unchecked")
   public static List<Map<String, Serializable>> GetFormatsFromDeclaratives(
           Context iContext,
           String iBehavior,
           String iConnector,
           String iType)
   {
       _log.debug("GetConversionInCache with iConverter={}, iconnector={}, iType={}", iBehavior, iConnector, iType);

       // "all" becomes an empty filter, which lists every converter. A null behavior instead lists
       // only converters whose "synchronous" flag is not "true". Any other value must equal a
       // converter name exactly.
       if ("all".equalsIgnoreCase(iBehavior))
       {
           iBehavior = "";
       }
       // These checks only log. The filtering happens in the loops below, where null and empty
       // both mean no filter on connector and on type.
       if (iBehavior == null || iBehavior.isEmpty())
       {
           _log.debug("no filter on converter");
       }
       if (iConnector == null || iConnector.isEmpty())
       {
           _log.debug("no filter on connector/CADOrigin");
       }
       if (iType == null || iType.isEmpty())
       {
           _log.debug("no filter on Type");
       }

       List<Map<String, Serializable>> result = new ArrayList<Map<String, Serializable>>(64);


       //read the declarative files
       List<Map<String, Serializable>> converters = null;
       try
       {
           converters = (List) new DerivedFormatManagement(iContext).readDeclarative(false);
       }
       catch (MatrixException eMatrix)
       {
           _log.error("cannot read te Declarative files!");
           // Returns null when the declaratives cannot be read, but an empty list when they are
           // read and nothing matches.
           return null;
       }

       for (Map<String, Serializable> converter : converters)
       {
           String sConverter = (String) converter.get("name");
           _log.debug("converter : {}", sConverter);

           if (iBehavior == null)
           {
               String sSynchronous = (String) converter.get("synchronous");
               _log.debug("converter : {} is synchronous = {}", sConverter, sSynchronous);
               if ("true".equalsIgnoreCase(sSynchronous))
               {
                   continue;
               }
           }
           else if (!iBehavior.isEmpty() && !iBehavior.equals(sConverter))
           {
               continue;
           }
           MapList connectors = (MapList) converter.get("connectors");

           if (connectors == null)
           {
               continue;
           }

           for (int i = connectors.size() - 1; i >= 0; i--)
           {
               Map<String, Serializable> dataSource = (Map<String, Serializable>) connectors.get(i);
               String sConnector = (String) dataSource.get("name");
               _log.debug("datasource {}: {}", i, sConnector);

               // The connector filter is exact and case-sensitive.
               if (iConnector == null || iConnector.isEmpty() || iConnector.equals(sConnector))
               {
                   List<Map<String, Serializable>> supportedFormats = (List<Map<String, Serializable>>) dataSource.get("supportedformats");

                   for (int j = supportedFormats.size() - 1; j >= 0; j--)
                   {

                       Map<String, Serializable> supportedFormat = supportedFormats.get(j);
                       if (supportedFormat != null)
                       {
                           Map<String, String> source = (Map<String, String>) supportedFormat.get("source");

                           String supportedSource = source.get("name");
                           String sType = source.get("type");
                           String sSubType = source.get("subtype");
                           String sPartExt = source.get("partExtension");
                           _log.debug("source {} of type {}, subType={}, partExt={}", supportedSource, sType, sSubType, sPartExt);
                           // Filters on the source's "type" value only; the source name is never
                           // compared, so every format of a matching connector whose type matches
                           // is listed.
                           if (iType == null || iType.isEmpty() || iType.equals(sType))
                           {
                               MapList targets = (MapList) supportedFormat.get("targets");

                               for (int l = targets.size() - 1; l >= 0; l--)
                               {
                                   Map<String, Serializable> target = (Map<String, Serializable>) targets.get(l);

                                   String sTarget = (String) target.get("target");
                                   // The target maps added to the result are the ones taken from
                                   // the declarative list, with "type", "converter" and possibly a
                                   // rewritten "outputStreamId" written into them.
                                   target.put("type", sType);
                                   //set symbolic streamid
                                   String outputStreamId = (String) target.get("outputStreamId");
                                   // A "*" output id is replaced by a symbolic one taken from the
                                   // target name. A target containing "STEP" or "step" becomes
                                   // "STEP"; one containing "PDF" becomes "PDF", which wins when
                                   // both appear; any other keeps "*". For example, "step ap214"
                                   // gives "STEP", while "Step AP214" keeps "*" because the checks
                                   // are case-sensitive.
                                   if (outputStreamId.compareTo("*") == 0)
                                   {
                                       if (sTarget.contains("STEP") || sTarget.contains("step"))
                                       {
                                           outputStreamId = "STEP";
                                       }
                                       if (sTarget.contains("PDF"))
                                       {
                                           outputStreamId = "PDF";
                                       }
                                       target.put("outputStreamId", outputStreamId);
                                   }
                                   target.put("converter", sConverter);

                                   _log.debug("found ! target {} ", sTarget);
                                   result.add(target);
                               }
                           }
                       }
                   }
               }
           }
       }

       return result;
   }

   /**
    * Hashes the rule's eleven fields through the overload below, so rules whose fields are all
    * equal get the same id.
    */
   public static String generateSHARuleId(DerivedFormatRule iDerivedFormatRule)
   {
       return generateSHARuleId(iDerivedFormatRule.getCategory(),
               iDerivedFormatRule.getEvent(),
               iDerivedFormatRule.getState(),
               iDerivedFormatRule.getSource(),
               iDerivedFormatRule.getTarget(),
               iDerivedFormatRule.getParameters(),
               iDerivedFormatRule.getConverter(),
               iDerivedFormatRule.getInputStreamId(),
               iDerivedFormatRule.getOutputStreamId(),
               iDerivedFormatRule.getSourceType(),
               iDerivedFormatRule.getPartExtension());
   }

   public static String generateSHARuleId(
           String iCategory,
           String iEvent,
           String iState,
           String iSource,
           String iTarget,
           Map<String, String> iParameters,
           String iConverter,
           String iInputStreamId,
           String iOutputStreamId,
           String iSourceType,
           String iPartExtension)
   {
       String derivedRuleId = "";
       try
       {
           // Fields are joined with '|' in a fixed order. Null values are appended as "null", and
           // the parameter map contributes its toString form, so the id also depends on the order
           // in which that map lists its entries.
           StringBuilder sb = new StringBuilder(256);

           sb.append(iCategory).append('|').
           append(iEvent).append('|').
           append(iState).append('|').
           append(iSource).append('|').
           append(iTarget).append('|').
           append(iParameters).append('|').
           append(iConverter).append('|').
           append(iInputStreamId).append('|').
           append(iOutputStreamId).append('|').
           append(iSourceType);
           // The part extension is appended only when non-empty, so a null extension and an empty
           // one give the same id, hashed from the ten-field string.
           if(UIUtil.isNotNullAndNotEmpty(iPartExtension))
           {
               sb.append('|').append(iPartExtension);
           }

           // SHA-256 of the UTF-8 bytes gives a 32-byte digest.
           byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));

           // Signum 1 makes the digest a non-negative number, so toString(16) yields lowercase hex
           // with no sign and no leading zeros; the loop below pads it with zeros to at least 32
           // characters.
           BigInteger number = new BigInteger(1, hash);
           StringBuilder hexString = new StringBuilder(number.toString(16));

           while (hexString.length() < 32)
           {
               hexString.insert(0, '0');
           }

           derivedRuleId = hexString.toString();
       }
       catch (NoSuchAlgorithmException iException)
       {
           // On this path the error is logged and the method returns the empty string as the rule
           // id.
           _log.error("DerivedOutputRule :: Unable to generate ruleId : ",iException);
       }

       return derivedRuleId;
   }

}
