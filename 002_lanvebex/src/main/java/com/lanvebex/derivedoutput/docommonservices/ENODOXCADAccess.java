/*
 * Finds, for a set of reference physical ids, which drawings point to them through XCAD dependency
 * links. The constructor stores an MQL context. RunGetXCADDrawings wraps that context in an ENOX
 * context with two flags, turns each input key into a component id, and calls the navigation
 * service through reflection. It then walks the four-level map that comes back, from pointed
 * reference to pointing object to object id to properties. Only pointing objects whose ds6w:type
 * equals Drawing, ignoring case, are kept, each keyed by its own id with the pointed ids it
 * reaches as the value.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.dopojo.ENOXcadDrawing;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationType;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is bound to the one MQL context given at construction, and every call to
 * RunGetXCADDrawings uses it.
 */
public class ENODOXCADAccess {

  private static final Logger _log = LoggerFactory.getLogger(ENODOXCADAccess.class);

  /**
   * MQL Context
   */
  private Context context = null;

  // Constructor to init context
  public ENODOXCADAccess(Context iCtx) {
    // Kept as it is and handed to the ENOX context's init on each call.
    context = iCtx;
  }
  
  /*
   * Follows the XCAD dependency links of the given references and returns, for
   * each pointing drawing, the ids of the references it points to.
   */
  public Map<String, List<String>> RunGetXCADDrawings(Map<String, String> iPointingObjPid2IsRootTypeCallbackMap) {
    // A null map throws here, before the try block, so that exception reaches the caller instead
    // of being logged.
    int inputSize = iPointingObjPid2IsRootTypeCallbackMap.size();
    _log.debug("RunGetXCADDRawings with {} input references", inputSize);
    Map<String, List<String>> outputObj = new HashMap<>();
    try {
      // The same "UPS" literal is used again to create the component ids, so the context and the
      // ids are created under one key.
      IENOXContext iENOXContext = ENOXServicesProvider.getENOXContext("UPS");
      Map<String, Object> mapContext = new HashMap<>(2);
      mapContext.put("isXCADContext", true);
      mapContext.put("isCRSContext", true);
      // init receives the stored MQL context and both flags before open is called; the opened
      // context is what the navigation call is given.
      iENOXContext.init(context, mapContext);
      iENOXContext.open(true);

      _log.debug("iENOXContext created ");
      // Only the map keys are turned into identifiers, one per entry, so the list starts sized to
      // the input.
      List<IENOXComponentId> iPointingObjXCADIdentifiers = new ArrayList<>(inputSize);
      for (Map.Entry<String, String> entry : iPointingObjPid2IsRootTypeCallbackMap.entrySet()) {
        String lPointingObjectPid = entry.getKey();
        IENOXComponentId rootIdentifier = ENOXServicesProvider.createComponentId("UPS", lPointingObjectPid);
        _log.debug("lPointingObjectPid {}, rootIdentifier {}", lPointingObjectPid, rootIdentifier);
        iPointingObjXCADIdentifiers.add(rootIdentifier);
      }

      ENOXRelationType lENOXRelToPointingObj = new ENOXRelationType(null, "XCADBaseDependency", true);
      List<ENOXRelationType> linkTypesToExplore = Arrays.asList(lENOXRelToPointingObj);

      _log.debug("Calling completeDependencyLinks API");
      // The class is loaded by name at run time, so it is needed only on the runtime classpath. If
      // it is missing, the ClassNotFoundException lands in the catch below and an empty map is
      // returned.
      Class<?> nativeXCADServices = Class.forName("com.lanvebex.enopsu.navigation.services.impl.v1.ENOPSUXCADNavigationServices");
      // getMethod finds only a public method whose parameter types are exactly IENOXContext, List
      // and List.
      Method completeDependencyLinks = nativeXCADServices.getMethod("completeDependencyLinks", IENOXContext.class, List.class, List.class);
      Object xcadNavigationServices = nativeXCADServices.getDeclaredConstructor().newInstance();
      // An exception thrown inside completeDependencyLinks comes back wrapped in
      // InvocationTargetException and is handled by the catch below.
      Object navigationHimap = completeDependencyLinks.invoke(xcadNavigationServices,iENOXContext, iPointingObjXCADIdentifiers, linkTypesToExplore);

      @SuppressWarnings("unchecked")
      Map<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>> outputMapAfterNavigation = (Map<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>>) navigationHimap;

      for (Map.Entry<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>> pointedReferenceEntry : outputMapAfterNavigation.entrySet()) {
        // Outer keys are the pointed references and inner keys are the objects that point at them;
        // the result reverses this and is keyed by the pointing object.
        String lPointedObjectPID = pointedReferenceEntry.getKey().getPublicId();
        _log.debug("pointed id is {}", lPointedObjectPID);

        Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>> mapOfPointingObjects = pointedReferenceEntry.getValue();

        for (Map.Entry<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>> pointingObjOfPointedReferencesMapEntry : mapOfPointingObjects.entrySet()) {
          IENOXComponentId lPointingObjectId = pointingObjOfPointedReferencesMapEntry.getKey();
          Map<IENOXObjectId, Map<String, IENOXProperty>> mapOfPointingReferenceObjects = pointingObjOfPointedReferencesMapEntry.getValue();

          String lPointingObjectPid = lPointingObjectId.getPublicId();
          _log.debug("lPointingObjectPid {}", lPointingObjectPid);
          for (Map.Entry<IENOXObjectId, Map<String, IENOXProperty>> pointingObjectEntry : mapOfPointingReferenceObjects.entrySet()) {
            IENOXObjectId lPointingObjectIdentifier = pointingObjectEntry.getKey();
            Map<String, IENOXProperty> mapOfPointingObject = pointingObjectEntry.getValue();

            for (Map.Entry<String, IENOXProperty> propertyEntry : mapOfPointingObject.entrySet()) {

              String propertyName = propertyEntry.getKey();
              // For example, if pointed P1 and pointed P2 both list pointing D1 with ds6w:type
              // "drawing", the output becomes {D1: [P1, P2]}; a pointing object of any other type
              // adds nothing.
              if(propertyName.equalsIgnoreCase("ds6w:type") && propertyEntry.getValue().getPropertyValue().equalsIgnoreCase("Drawing")) {
                // Creates the list the first time a drawing is seen, so later pointed ids add to
                // it rather than replace it.
                if(!outputObj.containsKey(lPointingObjectPid)) {
                  outputObj.put(lPointingObjectPid, new ArrayList<String>());
                }
                outputObj.get(lPointingObjectPid).add(lPointedObjectPID);
              }
            }
          }
        }
      }

    } catch (Exception e1) {
      // Catches any exception from the block, logs it, and returns whatever was collected before
      // the failure, which can be an incomplete map.
      _log.error("Exception in RunGetDO", e1);
    }

    return outputObj != null ? outputObj : new HashMap<>();
  }

  @SuppressWarnings("unused")
  private static Map<String, List<String>> flattenENOXcadDrawings(List<ENOXcadDrawing> xcadDrawings) {
    int size = xcadDrawings.size();
    Map<String, List<String>> outputObj = new HashMap<>(size);
    for (ENOXcadDrawing lENOXcadDrawing : xcadDrawings) {
      outputObj.put(lENOXcadDrawing.getId(), lENOXcadDrawing.getPointedReferenceIds());
    }
    return outputObj;
  }
}
