/*
 * Describes one conversion: source format and its parameters, target format and its parameters,
 * converter name and access, plus two ids. Plain getters and setters hold the fields; generatecsid
 * turns all of them except the two ids into a SHA-512 hex string. It sorts both parameter lists by
 * key first, so the same parameters listed in another order give the same id.
 */
package com.lanvebex.dopojo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ConversionSpecifications {

	/**
	 * Neither join_id nor cs_id is part of the digest, so setting cs_id to the generated value
	 * leaves the next result unchanged.
	 */
	private String join_id;
	private String cs_id;
	private String format;
	private List<Map<String, String>> conversionParams;
	private String sourceFormat;
	private List<Map<String, String>> sourceFormatParams;
	private String converterName;
	private String access;

	public String getJoin_id() {
		return join_id;
	}

	public void setJoin_id(String join_id) {
		this.join_id = join_id;
	}

	public String getCs_id() {
		return cs_id;
	}

	public void setCs_id(String cs_id) {
		this.cs_id = cs_id;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public List<Map<String, String>> getConversionParams() {
		return conversionParams;
	}

	public void setConversionParams(List<Map<String, String>> conversionParams) {
		this.conversionParams = conversionParams;
	}

	public String getSourceFormat() {
		return sourceFormat;
	}

	public void setSourceFormat(String sourceFormat) {
		this.sourceFormat = sourceFormat;
	}

	public List<Map<String, String>> getSourceFormatParams() {
		return sourceFormatParams;
	}

	public void setSourceFormatParams(List<Map<String, String>> sourceFormatParams) {
		this.sourceFormatParams = sourceFormatParams;
	}

	public String getConverterName() {
		return converterName;
	}

	public void setConverterName(String converterName) {
		this.converterName = converterName;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	@Override
	public String toString() {
		return "ConversionSpecifications [join_id=" + join_id + ", cs_id=" + cs_id + ", format=" + format
				+ ", conversionParams=" + conversionParams + ", sourceFormat=" + sourceFormat + ", sourceFormatParams="
				+ sourceFormatParams + ", converterName=" + converterName + ", access=" + access + "]";
	}

	// Returns copies of the parameters sorted by "key" (null keys last), or the input on failure
	private List<Map<String, String>> sortedParameters(List<Map<String, String>> params)

	{
		try {
			// Two null keys compare equal; equal non-null keys fall through to compareTo and also
			// give 0.
			Comparator<Map<String, String>> cmpKey = new Comparator<Map<String, String>>() {

				@Override
				public int compare(Map<String, String> map1, Map<String, String> map2) {

					String k1 = map1.get("key");
					String k2 = map2.get("key");
					if (k1 == k2) {
						return 0;
					} else if (k1 == null) {
						return 1;
					} else if (k2 == null) {
						return -1;
					} else {
						return k1.compareTo(k2);
					}

				}
			};
			// Each copy keeps only "key" and "value", so any other entries do not affect the id;
			// for example [{key=b,value=2},{key=a,value=1,x=9}] becomes
			// [{key=a,value=1},{key=b,value=2}].
			return params.stream()
					.sorted((Map<String, String> p1, Map<String, String> p2) -> cmpKey.compare(p1, p2))
					.map((Map<String, String> p) -> {
						Map<String, String> map = new LinkedHashMap<>();
						map.put("key", p.get("key"));
						map.put("value", p.get("value"));
						return map;
					}).collect(Collectors.toList());
		} catch (Exception e) {

			// A null list throws inside the try and is returned as null, which the digest then
			// prints as "null".
			return params;
		}
	}

	// SHA-512 hex digest of the specification fields
	public String generatecsid() {
		try {
			List<Map<String, String>> sortedSourceFormatParams = sortedParameters(sourceFormatParams);
			List<Map<String, String>> sortedConversionParams = sortedParameters(conversionParams);
			// The digest input is the fields' string forms joined in this order, with null fields
			// written as "null". Lists print sorted by key, so the same parameters in another order
			// give the same id.
			StringBuilder ostr = new StringBuilder().append(sourceFormat).append(sortedSourceFormatParams).append(format)
					.append(sortedConversionParams).append(converterName).append(access);

			MessageDigest md;
			// For example sourceFormat "A", no source parameters, format "B", one parameter q=1,
			// no converter and access "R" gives the input "AnullB[{key=q, value=1}]nullR".
			byte[] bytes = ostr.toString().getBytes();

			md = MessageDigest.getInstance("SHA-512");

			byte[] digest = md.digest(bytes);
			// The signum 1 keeps the number positive; leading zero digits are dropped, so the
			// string can be shorter than 128 characters.
			return (new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException e) {
			// The only checked failure here; the caller then gets null instead of an id.
			e.printStackTrace();

			return null;
		}
		
		
	}

}
