/*
 * Static helpers that build image-scaling service URLs and hex MD5 digests of strings.
 */
package de.ixvoza.mobiletv.util;

import com.google.api.client.http.UriTemplate;
import com.google.api.client.util.Maps;

import java.security.MessageDigest;
import java.util.Map;

public final class URLUtils {

	private URLUtils(){}
	
	public static String getScaledImageUrl( final String referenceUrl, int width, int height ) {
		
		return buildScaledImageUrl(referenceUrl, width, height, false );
		
	}
	
	/**
	 * The path template uses none of these keys, so the true last argument of expand appends them
	 * all as query parameters. Because the map is a HashMap, their order is not fixed. recreate
	 * adds recreate=true.
	 */
	public static String  buildScaledImageUrl(final String referenceUrl, int width, int height, boolean recreate ) {
		
		final Map<String,Object> queryParams = Maps.newHashMap(); 
		queryParams.put("op", "imagescale");
		queryParams.put("mimetype", "image/png"); 
		if ( recreate ) {
			queryParams.put("recreate","true");
		}
		queryParams.put("src",referenceUrl);
		queryParams.put("w",width);
		queryParams.put("h",height);
		
		return (UriTemplate.expand("http://images.example","/mediaprocessor/process",queryParams,true));	
				
	}
	
	public static byte[] md5Digest(String input) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset.
		return md.digest(input.getBytes());
	}
	
	public static String md5Hex(String input){
		String hash = "";
		try{
			byte[] bytes = md5Digest(input);
			for (int i = 0; i < bytes.length; i++)
			{
				// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
				// zero. For example, byte 0x0a gives 266, then "10a", then "0a".
				hash += Integer.toString( (bytes[i] & 0xff) + 0x100, 16).substring(1);
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		// If the digest throws, the result is empty.
		return hash;		
	}
}
