/*
 * Builds derived-output service objects by class name through reflection, so this package refers
 * only to the interfaces and not to the classes that implement them. Each factory method loads its
 * class, calls a public or declared constructor and casts the result to the interface. Any failure
 * is logged with the class name and null is returned, so callers must check for null.
 * CreateIENOGetDORules instead constructs its wrapper directly.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.lang.reflect.Constructor;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODOFactory {

	private static final Logger	_log;

	static
	{
		_log = LoggerFactory.getLogger(ENODOFactory.class);
	}
	/**
	 * Both stream factory methods read the same class name, so CreateENODOStream and
	 * CreateENODOStreamCV build objects of the same type.
	 */
	private static String m_ENODOStream						= "com.lanvebex.derivedoutput.RepDOinCV.ENODOStreamCV";
	private static String m_ENODOStreamCV					= "com.lanvebex.derivedoutput.RepDOinCV.ENODOStreamCV";
	private static String m_ENODerivedOutputEntityManager	= "com.lanvebex.doentitywebservices.v2.utils.ENODerivedOutputEntityManager";
	private static String m_DerivedOuptutManagement			= "com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement";

	// Private String
	private static String  CLASSDOESNOTEXIST	= "class  {} doesn't exist ";
	private static String  UNACCESSIBLECLASS    = "unaccessible class {}";
	private static String  INVALIDCLASS   	    = "invalid class (abstract,interface, or no valid constructor)  {}";
	private static String  NOCTORFOUND1STRING   = "cannot find constructor with one String argument";

	public static IENODOStream CreateENODOStream(String str) {
		try {
			Class<?> cl = Class.forName(m_ENODOStream);
			// getConstructor throws NoSuchMethodException when there is no public constructor
			// taking one String. The final catch handles it, logs INVALIDCLASS and returns null.
			Constructor<?> co = cl.getConstructor(String.class);
			if (co != null) {
				return (IENODOStream) co.newInstance(str);
			}
			_log.error(NOCTORFOUND1STRING);
		} catch (ClassNotFoundException e) {
			_log.error(CLASSDOESNOTEXIST, m_ENODOStream, e);
		} catch (InstantiationException e) {
			_log.error(INVALIDCLASS,  m_ENODOStream, e);
		} catch (IllegalAccessException e) {
			_log.error(UNACCESSIBLECLASS,  m_ENODOStream, e);
		} catch (Exception e) {
			// A constructor that throws arrives wrapped in InvocationTargetException and is also
			// logged as INVALIDCLASS.
			_log.error(INVALIDCLASS,  m_ENODOStream, e);
		}
		return null;
	}



	public static IENODOStream CreateENODOStreamCV(String str) {
		try {
			Class<?> cl = Class.forName(m_ENODOStreamCV);
			Constructor<?> co = cl.getConstructor(String.class);
			if (co != null) {
				return (IENODOStream) co.newInstance(str);
			}
			_log.error(NOCTORFOUND1STRING);
		} catch (ClassNotFoundException e) {
			_log.error(CLASSDOESNOTEXIST, m_ENODOStreamCV, e);
		} catch (InstantiationException e) {
			_log.error(INVALIDCLASS,  m_ENODOStreamCV, e);
		} catch (IllegalAccessException e) {
			_log.error(UNACCESSIBLECLASS,  m_ENODOStreamCV, e);
		} catch (Exception e) {
			_log.error(INVALIDCLASS,  m_ENODOStreamCV, e);
		}
		return null;
	}


	public static IENODerivedOutputEntityManager CreateENODerivedOutputEntityManager() {
		try {
			Class<?> outputMgrcl = Class.forName(m_ENODerivedOutputEntityManager);
			 // getDeclaredConstructor finds the no-argument constructor whatever its visibility.
			 // If that constructor cannot be accessed, newInstance raises IllegalAccessException,
			 // which is logged as UNACCESSIBLECLASS.
			 Constructor<?> co = outputMgrcl.getDeclaredConstructor();
			return (IENODerivedOutputEntityManager) co.newInstance(); // output m/g created

		 } catch (ClassNotFoundException e) {
			  _log.error(CLASSDOESNOTEXIST,  m_ENODerivedOutputEntityManager, e);
		 }catch (InstantiationException e) {
			  _log.error(INVALIDCLASS,  m_ENODerivedOutputEntityManager, e);
		 }catch (IllegalAccessException e) {
			  _log.error(UNACCESSIBLECLASS,  m_ENODerivedOutputEntityManager, e);
		 }catch (Exception e) {
		  _log.error(INVALIDCLASS,  m_ENODerivedOutputEntityManager, e);
		 }
		return null;
	}



	public static IDerivedOuptutManagement CreateDerivedOuptutManagement(Context context) {
		try {
			Class<?> cl = Class.forName(m_DerivedOuptutManagement);
			// The target class must have a public constructor that takes a Context, and the
			// caller's context is passed to it as is.
			Constructor<?> co = cl.getConstructor(Context.class);
			if (co != null) {
				return (IDerivedOuptutManagement) co.newInstance(context);
			}
			_log.error(NOCTORFOUND1STRING);
		} catch (ClassNotFoundException e) {
			_log.error(CLASSDOESNOTEXIST, m_DerivedOuptutManagement, e);
		} catch (InstantiationException e) {
			_log.error(INVALIDCLASS,  m_DerivedOuptutManagement, e);
		} catch (IllegalAccessException e) {
			_log.error(UNACCESSIBLECLASS,  m_DerivedOuptutManagement, e);
		} catch (Exception e) {
			_log.error(INVALIDCLASS,  m_DerivedOuptutManagement, e);
		}
		return null;
	}

	/**
	 * IENOGetDORules has a package-private constructor, so code outside this package obtains
	 * instances through this method.
	 */
	public static IENOGetDORules CreateIENOGetDORules() {
		return new IENOGetDORules();
	}

}
