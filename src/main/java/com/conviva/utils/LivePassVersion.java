/*
 * Holds version numbers and builds strings from them: getVersion3Str gives "2.61.0" and
 * getVersionStr appends the fourth, giving "2.61.0.65238".
 */
package com.conviva.utils;

public class LivePassVersion
{

	public static final int VERSION_MAJOR = 2;
	public static final int VERSION_MINOR = 61;
	public static final int VERSION_RELEASE = 0;
	public static final int VERSION_SVN = 65238;

	public static String getVersion3Str()
	{
		return VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_RELEASE;
	}

	public static String getVersionStr() {
		return getVersion3Str() + "." + VERSION_SVN;
	}
}
