/*
 * Holds one ad network's id and network API key plus optional targeting fields; every field is
 * final, so an instance never changes after construction. The constructor maps any gender input to
 * one of three constants and fills a missing location from the last known one. Mediator builds
 * instances from stored network keys, and AswAdLayout hands them to the network adapters. toString
 * renders an XML-like element for log output, while toUrlParameter turns the same data into a
 * URL-encoded query string that contains only the fields that are set.
 */
package com.belsanor;

import android.location.Location;

import com.belsanor.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The {@link SmartContext} holds the targeting information for one ad-network.
 * 
 */
public final class SmartContext {
	
	/**
	 * The constructor reduces every gender input to one of these three values, so getGender never
	 * returns anything else.
	 */
	public static final String MALE = "male";
	public static final String FEMALE = "female";
	public static final String UNKNOWN = "unknown";
	
	// MEMBERS
	private final int networkId;
	private final String networkApikey;
	
	private final String[] keywords;
	private final String age;
	private final String gender;
	private final String zipcode;
	
	private final String education;
	private final String ethnicity;
	private final String income;
	private final String marital;
	private final String sexualOrientation;
	private final String politicalOrientation;
	
	private final Location location;
	private final String screenDimension;
	
	/**
	 * This constructor creates a minimal Smart Context.
	 * 
	 * @param networkId Id of the network to advertise for.
	 */
	protected SmartContext(int networkId, String networkApikey) {
		// Every targeting field is passed as null, so gender becomes UNKNOWN and only network,
		// key, gender and possibly location are ever sent.
		this(networkId, networkApikey, null, null, null, null, null, null, null, null, null, null, LocationProvider.getInstance().getLastKnownLocation(), null);
	}
	
	protected SmartContext(int networkId, String networkApikey, String[] keywords,
			String age, String gender, String zipcode, String education, String ethnicity, String income,
			String marital, String sexualOrientation, String politicalOrientation, Location location,
			String screenDimension) {
		
		this.networkId = networkId;
		this.networkApikey = networkApikey;
		
		this.keywords = keywords;
		this.age = age;
		// Only the first character counts, case-insensitively: "Female" gives "f" and so FEMALE,
		// "M" gives MALE, "x" or null gives UNKNOWN.
		if (gender == null)
			this.gender = UNKNOWN;
		else {
			String firstChar = gender.substring(0, 1).toLowerCase();
			
			if (firstChar.startsWith("m")) {
				this.gender = MALE;
			} else if(firstChar.startsWith("f")) {
				this.gender = FEMALE;
			} else {
				this.gender = UNKNOWN;
			}
		}
		this.zipcode = zipcode;
		
		this.education = education;
		this.ethnicity = ethnicity;
		this.income = income;
		this.marital = marital;
		this.sexualOrientation = sexualOrientation;
		this.politicalOrientation = politicalOrientation;
		
		// A null location falls back to the provider's last known location, which may itself be
		// null, leaving hasLocation false.
		if (location != null)
			this.location = location;
		else
			this.location = LocationProvider.getInstance().getLastKnownLocation();
		
		this.screenDimension = screenDimension;
	}
	
	public final int getNetworkId() {
		return networkId;
	}
	
	public final String getNetworkApikey() {
		return networkApikey;
	}
	
	/**
	 * Checking the length as well as null matters because toUrlParameter reads keywords[0]
	 * directly once this returns true.
	 */
	public final boolean hasKeywords() {
		return keywords != null && keywords.length > 0;
	}
	public final String[] getKeywords() {
		return keywords;
	}
	
	public final boolean hasAge() {
		return age != null;
	}

	public final String getAge() {
		return age;
	}
	
	/**
	 * Always true, since the constructor assigns one of the gender constants in every branch;
	 * toUrlParameter therefore always includes a gender parameter.
	 */
	public final boolean hasGender() {
		return gender != null;
	}
	
	public final String getGender() {
		return gender;
	}
	
	public final boolean hasZipcode() {
		return zipcode != null;
	}
	
	public final String getZipcode() {
		return zipcode;
	}
	
	public final boolean hasEducation() {
		return education != null;
	}
	
	public final String getEducation() {
		return education;
	}
	
	public final boolean hasEthnicity() {
		return ethnicity != null;
	}
	
	public final String getEthnicity() {
		return ethnicity;
	}
	
	public final boolean hasIncome() {
		return income != null;
	}
	
	public final String getIncome() {
		return income;
	}
	
	public final boolean hasMarital() {
		return marital != null;
	}
	
	public final String getMarital() {
		return marital;
	}
	
	public final boolean hasSexualOrientation() {
		return sexualOrientation != null;
	}
	
	public final String getSexualOrientation() {
		return sexualOrientation;
	}
	
	public final boolean hasPoliticalOrientation() {
		return politicalOrientation != null;
	}
	
	public final String getPoliticalOrientation() {
		return politicalOrientation;
	}
	
	public final boolean hasLocation() {
		return location != null;
	}
	
	public final Location getLocation() {
		return location;
	}
	
	public final String getScreenDimension() {
		return screenDimension;
	}
	
	
//serialization----------------------------------------------------------------

	@Override
	public final String toString() {
		// Null fields are appended as the text "null", and the keyword array is shown in
		// Arrays.toString form, such as "[a, b]".
		StringBuilder sb = new StringBuilder();
		
		sb.append("<smartcontext ");
		sb.append("network='").append(getNetworkId()).append("'");
		sb.append(' ').append("network-apikey='").append(getNetworkApikey()).append("'");
		sb.append(' ').append("keywords='").append(Arrays.toString(getKeywords())).append("'");
		sb.append(' ').append("age='").append(getAge()).append("'");
		sb.append(' ').append("gender='").append(getGender()).append("'");
		
		sb.append(' ').append("education='").append(getEducation()).append("'");
		sb.append(' ').append("ethnicity='").append(getEthnicity()).append("'");
		sb.append(' ').append("marital='").append(getMarital()).append("'");
		sb.append(' ').append("income='").append(getIncome()).append("'");
		sb.append(' ').append("sexOrientation='").append(getSexualOrientation()).append("'");
		sb.append(' ').append("politicalOrientation='").append(getPoliticalOrientation()).append("'");
		
		sb.append(' ').append("zipcode='").append(getZipcode()).append("'");
		sb.append(' ').append("location='").append(getLocation()).append("'");
		
		new UserDeviceContext();
		sb.append(" />");
		
		return sb.toString();
	}
	
	/**
	 * Network id and network key always come first, then each optional field in a fixed order,
	 * each preceded by '&'. For example, network 100, key "a b" and gender MALE with no location
	 * give "network=100&network-apikey=a+b&gender=male", because URLEncoder turns a space into
	 * '+'.
	 */
	protected final String toUrlParameter() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("network=").append( URLEncoder.encode( String.valueOf(getNetworkId()), "UTF-8" ) );
			sb.append("&network-apikey=").append( URLEncoder.encode( getNetworkApikey(), "UTF-8" ) );
			
			if (hasKeywords()) {
				String [] keywords = getKeywords();
				// Each keyword is trimmed and joined with commas before the whole list is encoded
				// once, so {" x", "y "} becomes "x,y" and is sent as "x%2Cy".
				StringBuilder sbKeywords = new StringBuilder(keywords[0].trim());
				for (int i=1, keywordsLen=keywords.length; i<keywordsLen; i++) {
					sbKeywords.append(',').append(keywords[i].trim());
				}
				sb.append("&keywords=").append( URLEncoder.encode( sbKeywords.toString(), "UTF-8" ) );
			}
			if (hasAge())
				sb.append("&age=").append(URLEncoder.encode(getAge(), "UTF-8"));
			if (hasGender())
				sb.append("&gender=").append(URLEncoder.encode(getGender(), "UTF-8"));
			
			if (hasEducation())
				sb.append("&education=").append(URLEncoder.encode(getEducation(), "UTF-8"));
			if (hasEthnicity())
				sb.append("&ethnicity=").append(URLEncoder.encode(getEthnicity(), "UTF-8"));
			if (hasMarital())
				sb.append("&marital=").append(URLEncoder.encode(getMarital(), "UTF-8"));
			if (hasIncome())
				sb.append("&income=").append(URLEncoder.encode(getIncome(), "UTF-8"));
			if (hasSexualOrientation())
				sb.append("&sexOrientation=").append(URLEncoder.encode(getSexualOrientation(), "UTF-8"));
			if (hasPoliticalOrientation())
				sb.append("&politicalOrientation=").append(URLEncoder.encode(getPoliticalOrientation(), "UTF-8"));
			
			if (hasZipcode())
				sb.append("&zipcode=").append(URLEncoder.encode(getZipcode(), "UTF-8"));
			// The location part comes ready-made from LocationProvider and is appended without any
			// further encoding here.
			if (hasLocation())
				sb.append('&').append(LocationProvider.toUrlParameter(getLocation()));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this path is not expected to
			// run; if it did, the string built up to that point would be returned.
			LogUtil.warn("com.belsanor", getClass(), "toUrlParameter", "Could not encode String", e);
		}
		
		return sb.toString();
	}
}
